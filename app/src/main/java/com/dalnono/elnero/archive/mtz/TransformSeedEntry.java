/*
 * Stores a transform seed as an archive entry in the Seeds folder, using the default
 * TransformSeedSerializer for both reading and writing. XML parse failures are turned into
 * IOException so that callers only handle stream errors.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.repository.serializer.TransformSeedSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Transform seed stored as Seeds/<displayName>.seed; the zip comment holds the seed's own name.
 */
public class TransformSeedEntry extends Entry<TransformSeed>
{
    public static final String DefaultFolder = "Seeds";
    public static final String Type = "seed";
    
    public TransformSeedEntry(TransformSeed seed, String displayName)
    {
        // The file name is built from the display name, not the seed's name; for example, a
        // display name of "Rule" gives "Rule.seed".
        super(seed, DefaultFolder, displayName + "." + Type, seed.getName());
    }
    
    public TransformSeedEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected TransformSeed read(InputStream is) throws IOException
    {
        try
        {
            return TransformSeedSerializer.getDefault().read(is);
        }
        catch (XmlSerializationException ex)
        {
            // Wrapping keeps the original XmlSerializationException as the cause.
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformSeed data, OutputStream os) throws IOException
    {
        TransformSeedSerializer.getDefault().write(data, os, true);
    }
    
}
