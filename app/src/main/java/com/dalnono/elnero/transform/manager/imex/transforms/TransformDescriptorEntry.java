/*
 * Maps a transform descriptor to and from an archive entry. When writing, a definition is stored
 * under "TransformRepositories/<repository name>" as "<name>.transform" using
 * TransformDescriptorSerializer. When reading, the repository name is taken back from the entry's
 * folder, and the parsed descriptor is wrapped in a TransformDescriptorWrapper that carries it.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.repository.serializer.TransformDescriptorSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformDescriptorEntry extends Entry<TransformDescriptor> {
    public static final String DefaultFolder = "TransformRepositories";
    public static final String Type = "transform";

    /**
     * The repository name becomes part of the folder path, which is how read can recover it later.
     * For example, transform "Ping" in repository "Local" goes to "TransformRepositories/Local" as
     * "Ping.transform".
     */
    public TransformDescriptorEntry(TransformDefinition transform) {
        super(
            transform,
            DefaultFolder + "/" + transform.getRepositoryName(),
            transform.getName() + "." + Type,
            transform.getName());
    }

    public TransformDescriptorEntry(String path) {
        super(path);
    }

    @Override
    protected TransformDescriptor read(InputStream is) throws IOException {
        String folder = getFolder();
        // Keeps everything after the first slash, so "TransformRepositories/Local" gives "Local".
        // A folder with no slash gives indexOf -1, and -1 + 1 = 0, so the whole folder name is
        // used.
        final String repositoryName = folder.substring(folder.indexOf("/") + 1);
        try {
            TransformDescriptor descriptor = new TransformDescriptorSerializer().read(is);
            // The wrapper keeps the repository name. TransformImporter casts every read descriptor
            // to this wrapper, so that cast relies on read returning it.
            TransformDescriptorWrapper wrapper = new TransformDescriptorWrapper(descriptor, repositoryName);
            return wrapper;
        } catch (XmlSerializationException ex) {
            // Serializer failures are wrapped so that callers only have to handle IOException.
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformDescriptor data, OutputStream os) throws IOException {
        new TransformDescriptorSerializer().write(data, os);
    }
}
