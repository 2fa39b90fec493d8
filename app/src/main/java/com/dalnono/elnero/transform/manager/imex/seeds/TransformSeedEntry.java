/*
 * Archive entry that stores one transform seed, serialized and deserialized through the default
 * TransformSeedSerializer. It is built from a seed when writing and from an archive path when
 * reading.
 */
package com.dalnono.elnero.transform.manager.imex.seeds;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.repository.serializer.TransformSeedSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry contains a single transform seed.
 *
 *
 */
public class TransformSeedEntry extends Entry<TransformSeed> {
    public static final String Type = "seed";
    public static final String DefaultFolder = "Seeds";

    /**
     * For a name "x" the entry sits in the Seeds folder as "x.seed", labelled with the seed's
     * display name.
     */
    public TransformSeedEntry(TransformSeed seed, String name) {
        super(seed, DefaultFolder, name + "." + Type, seed.getDisplayName());
    }

    public TransformSeedEntry(String entryPath) {
        super(entryPath);
    }

    @Override
    protected TransformSeed read(InputStream is) throws IOException {
        // Serializer errors are rethrown as IOException, the only checked exception read declares.
        try {
            return TransformSeedSerializer.getDefault().read(is);
        } catch (XmlSerializationException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformSeed t, OutputStream os) throws IOException {
        TransformSeedSerializer.getDefault().write(t , os, true);
    }
}
