/*
 * Archive entry that stores one ElneroEntitySpec as an XML file, with the default
 * EntitySpecSerializer doing the encoding. The base Entry class supplies the streams to read and
 * write. Both checked failures from parsing are rewrapped as IOException to fit the overridden
 * signature.
 */
package com.dalnono.entity.serializer;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ElneroEntityEntry extends Entry<ElneroEntitySpec> {
    /**
     * Package-visible so that the factory in this package can report the same folder that new
     * entries are written to.
     */
    static final String DefaultFolder = "Entities";
    /**
     * Serves as the file extension here and as the lookup extension through the factory.
     */
    public static final String Type = "entity";

    public ElneroEntityEntry(ElneroEntitySpec entity) {
        // The file name comes from the type name, not the display name. For example, type
        // "elnero.Person" gives "elnero.Person.entity" in the Entities folder. The display name
        // is passed separately.
        super(entity, DefaultFolder, entity.getTypeName() + "." + Type, entity.getDisplayName());
    }

    /**
     * Builds an entry from an already stored path; the factory uses this form.
     */
    public ElneroEntityEntry(String path) {
        super(path);
    }
    
    @Override
    protected ElneroEntitySpec read(InputStream is) throws IOException {
        try {
            return EntitySpecSerializer.getDefault().read(is);
        } catch (XmlSerializationException ex) {
            throw new IOException(ex);
        } catch (TypeInstantiationException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(ElneroEntitySpec data, OutputStream os) throws IOException {
        EntitySpecSerializer.getDefault().write(data, os);
    }
}
