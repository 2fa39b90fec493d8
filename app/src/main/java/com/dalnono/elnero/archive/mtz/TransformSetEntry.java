/*
 * Stores one TransformSet in the archive's TransformSets folder, using the default
 * TransformSetSerializer in both directions.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.repository.serializer.TransformSetSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformSetEntry extends Entry<TransformSet> {
    public static final String DefaultFolder = "TransformSets";
    public static final String Type = "set";
    
    public TransformSetEntry(TransformSet set, String relativeId) {
        // Example: relative id alpha yields entry file alpha.set, and the set's own name is passed
        // as the final argument.
        super(set, DefaultFolder, relativeId + "." + Type, set.getName());
    }
    
    public TransformSetEntry(String entryName) {
        super(entryName);
    }

    @Override
    protected TransformSet read(InputStream in) throws IOException {
        try {
            return TransformSetSerializer.getDefault().read(in);
        } catch (XmlSerializationException ex) {
            // The serializer exception is kept as the cause, so read callers need to handle only
            // IOException.
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformSet data, OutputStream out) throws IOException {
        TransformSetSerializer.getDefault().write(data, out);
    }
}
