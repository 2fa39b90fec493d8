/*
 * Serializes an InternalFile for Simple XML as the path that AttachmentsPathRegistry maps to its
 * fileStoreIndex. It reads one back by finding the key whose path equals the text. Text with no
 * matching path, or a missing path map, reads as null.
 */
package com.dalnono.elnero.typing.transforms;

import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.InternalFile;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.transform.Transform;

public class InternalFileTransform implements Transform<InternalFile>
{
    private static final Logger LOG = Logger.getLogger(InternalFileTransform.class.getName());

    @Override
    public InternalFile read(String value) throws Exception
    {
        LOG.log(Level.FINE, "Read attachments: {0}", value);
        Map<Integer, String> paths = AttachmentsPathRegistry.getPaths();
        int index = -1;
        if(paths != null)
        {
            for (Map.Entry<Integer, String> entry : paths.entrySet())
            {
                if(value.equals(entry.getValue()))
                {
                    index = entry.getKey();
                    break;
                }
            }
        }

        InternalFile file = null;
        // A negative key is treated as not found, the same as no match.
        if (index >= 0)
        {
            file = new InternalFile(index);
        }
        return file;
    }

    @Override
    public String write(InternalFile value) throws Exception
    {
        Map<Integer, String> paths = AttachmentsPathRegistry.getPaths();
        // An index with no entry in the map writes as null.
        String str = paths.get(value.fileStoreIndex);
        LOG.log(Level.FINE, "Write attachments: {0}", str);
        return str;
    }
}
