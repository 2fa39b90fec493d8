/*
 * Archive entry that stores one transform set, written and read through the default
 * TransformSetSerializer. The set-and-name constructor is used when exporting and the path
 * constructor when reading an archive.
 */
package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.repository.serializer.TransformSetSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Entry contains a single set.
 *
 *
 */
public class TransformSetEntry extends Entry<TransformSet> {
    public static final String Type = "set";
    public static final String DefaultFolder = "TransformSets";

    /**
     * For a name "x" the entry goes in the TransformSets folder as "x.set", labelled with the
     * set's name.
     */
    public TransformSetEntry(TransformSet set, String name) {
        super(set, DefaultFolder, name + "." + Type, set.getName());
    }

    public TransformSetEntry(String archivePath) {
        super(archivePath);
    }

    @Override
    protected TransformSet read(InputStream is) throws IOException {
        // Serializer errors are wrapped in IOException.
        try {
            return TransformSetSerializer.getDefault().read(is);
        } catch (XmlSerializationException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformSet t, OutputStream os) throws IOException {
        TransformSetSerializer.getDefault().write(t, os);
    }
}
