/*
 * Saves per-transform settings as .transformsettings entries, with one folder per repository under
 * TransformRepositories. read returns the parsed settings inside a TransformSettingsWrapper tagged
 * with getTypeName(). write emits data only for TransformDefinition objects.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformSettings;
import com.dalnono.elnero.transform.repository.serializer.TransformSettingsSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformSettingsEntry extends Entry<TransformSettings> {
    public static final String DefaultFolder = "TransformRepositories";
    public static final String Type = "transformsettings";
    
    public TransformSettingsEntry(TransformDefinition definition) {
        // Example: a definition named lookup in repository Local is placed in folder
        // TransformRepositories/Local with file name lookup.transformsettings.
        super(definition, DefaultFolder + "/" + definition.getRepositoryName(), definition.getName() + "." + Type, definition.getName());
    }
    
    public TransformSettingsEntry(String entryName) {
        super(entryName);
    }

    @Override
    protected TransformSettings read(InputStream in) throws IOException {
        try {
            TransformSettings settings = new TransformSettingsSerializer().read(in);
            return new TransformSettingsWrapper(settings, getTypeName());
        } catch (XmlSerializationException ex) {
            // The original exception is kept as the cause, matching the IOException contract of
            // the entry methods.
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformSettings data, OutputStream out) throws IOException {
        // Settings that are not a TransformDefinition produce no output, leaving the stream empty.
        if(data instanceof TransformDefinition) {
            TransformDefinition definition = (TransformDefinition) data;
            new TransformSettingsSerializer().write(definition, out, true);
        }
    }
}
