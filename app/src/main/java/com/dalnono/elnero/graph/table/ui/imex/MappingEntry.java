/*
 * Describes how one tabular mapping is stored as an archive entry. It is written under the
 * TabularMappings folder with the .tmapping extension and read back through the default
 * MappingSerializer.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.graph.table.ui.serializer.MappingSerializer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Elnero Archive entry for a {@link com.dalnono.elnero.graph.table.TabularGraph}.
 * 
 */
public class MappingEntry extends Entry<MappingWrapper>{    
    public static final String DefaultFolder = "TabularMappings";
    public static final String Type = "tmapping";
   
    public MappingEntry(MappingWrapper wrapper){
        // The entry file name is the wrapper's file name plus ".tmapping", and the mapping's own
        // name is passed as the last argument. Example: a wrapper file name of Orders gives
        // Orders.tmapping.
        super(wrapper, DefaultFolder, wrapper.getFileName() + "." + Type, wrapper.getMapping().getName());
    }

    /**
     * MappingEntryFactory uses this constructor to open an existing entry by its path.
     */
    public MappingEntry(String path){
        super(path);
    }
    
    @Override
    protected MappingWrapper read(InputStream is) throws IOException {
        MappingSerializer serializer = MappingSerializer.getDefault();
        // Only the mapping is stored in the stream; the wrapper's file name is taken from
        // getTypeName().
        return new MappingWrapper(getTypeName(), serializer.read(is));
    }
    
    @Override
    protected void write(MappingWrapper wrapper, OutputStream os) throws IOException {
        MappingSerializer serializer = MappingSerializer.getDefault();
        serializer.write(wrapper.getMapping(), os);
    }
}
