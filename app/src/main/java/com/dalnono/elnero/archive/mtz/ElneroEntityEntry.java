/*
 * Archive entry for an entity specification, stored as "Entities/<type name>.entity" with the
 * spec's display name as the entry comment. Reading uses the default EntitySpecSerializer and
 * turns its XML and type-instantiation failures into IOException, the single exception type
 * Entry.read declares.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.entity.api.EntitySpecSerializer;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class ElneroEntityEntry extends Entry<ElneroEntitySpec>
{
    final static String DefaultFolder = "Entities";
    public static final String Type = "entity";

    public ElneroEntityEntry(ElneroEntitySpec spec)
    {
        // The file name comes from the type name while the display name is kept separately, so two
        // specs with the same type name map to the same entry name.
        super(spec, DefaultFolder, spec.getTypeName() + "." + Type, spec.getDisplayName());
    }

    public ElneroEntityEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected ElneroEntitySpec read(InputStream is) throws IOException
    {
        try
        {
            return EntitySpecSerializer.getDefault().read(is);
        }
        catch (XmlSerializationException ex)
        {
            throw new IOException(ex);
        }
        catch (TypeInstantiationException ex)
        {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(ElneroEntitySpec data, OutputStream os) throws IOException
    {
        EntitySpecSerializer.getDefault().write(data, os);
    }

}
