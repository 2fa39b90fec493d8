/*
 * Archive entry for a transform definition, stored as
 * "TransformRepositories/<repository>/<name>.definition" with the definition name as its display
 * name. On reading, the repository name is taken from the entry's folder and set on the parsed
 * definition. A new TransformDefinitionSerializer is created for every read and every write.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.repository.serializer.TransformDefinitionSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformDefinitionEntry extends Entry<TransformDefinition>
{
    public static final String DefaultFolder = "TransformRepositories";
    public static final String Type = "definition";

    public TransformDefinitionEntry(TransformDefinition definition)
    {
        super(definition, DefaultFolder + "/" + definition.getRepositoryName(), definition.getName() + "." + Type, definition.getName());
    }

    public TransformDefinitionEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected TransformDefinition read(InputStream is) throws IOException
    {
        String folder = getFolder();
        // Takes everything after the first slash: "TransformRepositories/local" gives "local", and
        // "TransformRepositories/a/b" gives "a/b". With no slash, indexOf returns -1 and the whole
        // folder is used.
        String repo = folder.substring(folder.indexOf("/") + 1);
        
        try
        {
            TransformDefinitionSerializer ser = new TransformDefinitionSerializer();
            TransformDefinition transformDef = ser.read(is);
            // The repository name is applied after parsing, so the returned definition reflects
            // the folder the entry was found in.
            transformDef.setRepositoryName(repo);
            return transformDef;
        }
        catch (XmlSerializationException ex)
        {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformDefinition data, OutputStream os) throws IOException
    {
        TransformDefinitionSerializer serializer = new TransformDefinitionSerializer();
        serializer.write(data, os, true);
    }

}
