/*
 * Abstract reader and writer of TabularGraph streams, with a lazily chosen process-wide default.
 * getDefault asks the global Lookup for a registered implementation once and caches it. When none
 * is registered, it caches a private fallback whose read and write throw
 * UnsupportedOperationException.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import com.dalnono.elnero.graph.table.TabularGraph;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.openide.util.Lookup;

public abstract class MappingSerializer {

    private static MappingSerializer _default;
    
    protected MappingSerializer() {
    }
    
    /**
     * Synchronized so that concurrent first calls build only one instance. Later calls return the
     * cached one even if registrations change.
     */
    public static synchronized MappingSerializer getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(MappingSerializer.class);
            if(_default == null) {
                _default = new TrivialMappingSerializer();
            }
        }
        
        return _default;
    }
    
    public abstract TabularGraph read(InputStream is) throws IOException;
    public abstract void write(TabularGraph mapping, OutputStream os) throws IOException;
    
    private static class TrivialMappingSerializer extends MappingSerializer {
        @Override
        public TabularGraph read(InputStream is) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void write(TabularGraph mapping, OutputStream os) throws IOException {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
