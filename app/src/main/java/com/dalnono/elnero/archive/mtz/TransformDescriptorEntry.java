/*
 * Archive entry for a transform descriptor. It shares the "TransformRepositories/<repository>"
 * folders with definition entries and is told apart from them only by the ".transform" extension.
 * Reading parses the descriptor and wraps it in a TransformDescriptorWrapper that carries the
 * repository name recovered from the folder.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.repository.serializer.TransformDescriptorSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformDescriptorEntry extends Entry<TransformDescriptor>
{
    public static final String DefaultFolder = "TransformRepositories";
    public static final String Type = "transform";

    public TransformDescriptorEntry(TransformDefinition definition)
    {
        // Stores a TransformDefinition as the data, which requires TransformDefinition to be
        // assignable to TransformDescriptor. The names come from the definition, e.g.
        // "TransformRepositories/local/Resolve.transform".
        super(definition, DefaultFolder + "/" + definition.getRepositoryName(), definition.getName() + "." + Type, definition.getName());
    }

    public TransformDescriptorEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected TransformDescriptor read(InputStream is) throws IOException
    {
        String folder = getFolder();
        // Same derivation as for definitions, the text after the first slash of the folder, so
        // "TransformRepositories/local" yields "local".
        String repo = folder.substring(folder.indexOf("/") + 1);

        try
        {
            TransformDescriptorSerializer ser = new TransformDescriptorSerializer();
            TransformDescriptor transformDef = ser.read(is);
            return new TransformDescriptorWrapper(transformDef, repo);
        }
        catch (XmlSerializationException ex)
        {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformDescriptor data, OutputStream os) throws IOException
    {
        TransformDescriptorSerializer serializer = new TransformDescriptorSerializer();
        serializer.write(data, os);
    }
}
