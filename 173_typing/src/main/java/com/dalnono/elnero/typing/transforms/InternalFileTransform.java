/*
 * Converts an InternalFile to and from the path that AttachmentsPathRegistry holds for its file
 * store index, using the same registry as the attachments transform.
 */
package com.dalnono.elnero.typing.transforms;

import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.InternalFile;

import java.util.Map;

import org.simpleframework.xml.transform.Transform;

public class InternalFileTransform implements Transform<InternalFile> {
    public InternalFileTransform() {
    }
    
    @Override
    public InternalFile read(String string) throws Exception {
        Map<Integer, String> paths = AttachmentsPathRegistry.getPaths();
        int result = -1;
        if(paths != null){
            // This is a reverse lookup by value, and the first key whose path equals the text
            // wins. If nothing matches or there is no registry, the result stays -1 and read
            // returns null.
            for (Map.Entry<Integer, String> entry : paths.entrySet()) {
                if(string.equals(entry.getValue())){
                    result = entry.getKey();
                    break;
                }
            }
        }
        
        return result < 0 ? null : new InternalFile(result);
    }

    @Override
    public String write(InternalFile v) throws Exception {
        Map<Integer,String> paths = AttachmentsPathRegistry.getPaths();
        String val = paths.get(v.fileStoreIndex);
        return val;
    }
}
