/*
 * Archive entry for transform server information, stored as "Servers/<name>.tas" and read or
 * written with TransformServerInfoSerializer. XML failures on reading are rethrown as IOException.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.repository.serializer.TransformServerInfoSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformServerEntry extends Entry<TransformServerInfo>
{
    public static final String DefaultFolder = "Servers";
    public static final String Type = "tas";

    public TransformServerEntry(TransformServerInfo serverInfo, String displayName)
    {
        // The file name uses the displayName argument, but the entry's display name is taken from
        // serverInfo.getDisplayName(), so the two can differ.
        super(serverInfo, DefaultFolder, displayName + "." + Type, serverInfo.getDisplayName());
    }

    public TransformServerEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected TransformServerInfo read(InputStream is) throws IOException
    {
        try
        {
            // Reading uses a fresh serializer instance, while writing calls a static method on the
            // same class.
            TransformServerInfoSerializer serializer = new TransformServerInfoSerializer();
            return serializer.read(is);
        }
        catch (XmlSerializationException ex)
        {
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformServerInfo data, OutputStream os) throws IOException
    {
        TransformServerInfoSerializer.write(data, os);
    }

}
