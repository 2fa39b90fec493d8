/*
 * Stores a transform's settings as an archive entry at TransformRepositories/<repository
 * name>/<transform name>.transformsettings. Reading parses the XML and wraps the result with the
 * entry's type name, which callers then read through getTransformName.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.archive.mtz.Entry;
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

    public TransformSettingsEntry(TransformDefinition transform) {
        super(transform, DefaultFolder + "/" + transform.getRepositoryName(), transform.getName() + "." + Type, transform.getName());
    }

    public TransformSettingsEntry(String path) {
        super(path);
    }

    @Override
    protected TransformSettings read(InputStream is) throws IOException {
        try {
            TransformSettingsSerializer tss = new TransformSettingsSerializer();
            TransformSettings settings = tss.read(is);
            // The value of getTypeName() becomes the wrapper's transform name.
            return new TransformSettingsWrapper(settings, getTypeName());
        } catch (XmlSerializationException ex) {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformSettings data, OutputStream os) throws IOException {
        // The serializer takes a TransformDefinition, so data is written only when it is one; for
        // any other TransformSettings nothing goes to the stream.
        if (data instanceof TransformDefinition) {
            TransformDefinition transform = (TransformDefinition) data;
            TransformSettingsSerializer tss = new TransformSettingsSerializer();
            tss.write(transform, os, true);
        }
    }
}
