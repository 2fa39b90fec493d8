/*
 * Stores one transform server's info as an archive entry. The data constructor places it in the
 * Servers folder under a .tas file name, and the path constructor is for entries being read back.
 * read parses the stream with the serializer, and write emits it.
 */
package com.dalnono.elnero.transform.manager.imex.transforms;

import com.dalnono.elnero.archive.mtz.Entry;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;
import com.dalnono.elnero.transform.repository.serializer.TransformServerInfoSerializer;
import com.dalnono.elnero.util.XmlSerializationException;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class TransformServerEntry extends Entry<TransformServerInfo> {
    public static final String DefaultFolder = "Servers";
    public static final String Type = "tas";
    
    public TransformServerEntry(TransformServerInfo transform, String name) {
        // For name "x" the entry file is x.tas in Servers, and the server's display name is passed
        // as the last argument.
        super(transform, DefaultFolder, name + "." + Type, transform.getDisplayName());
    }
    
    public TransformServerEntry(String path) {
        super(path);
    }

    @Override
    protected TransformServerInfo read(InputStream is) throws IOException {
        try {
            TransformServerInfoSerializer ser = new TransformServerInfoSerializer();
            return ser.read(is);
        } catch (XmlSerializationException ex) {
            // XmlSerializationException is wrapped so that parse failures fit the IOException
            // contract of read.
            throw new IOException(ex);
        }
    }

    @Override
    protected void write(TransformServerInfo data, OutputStream os) throws IOException {
        TransformServerInfoSerializer.write(data, os);
    }
}
