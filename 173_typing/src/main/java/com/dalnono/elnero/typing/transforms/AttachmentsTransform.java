/*
 * Converts an Attachments list to and from one pipe-separated string for the Simple XML framework,
 * storing each attachment as its path from AttachmentsPathRegistry instead of its id. The text has
 * the form count|path1|...|pathN|, followed by the zero-based position of the primary image when
 * there is one. Reading turns each path back into an id by searching the registry's values.
 */
package com.dalnono.elnero.typing.transforms;

import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.StringUtilities;

import java.util.Map;

import org.simpleframework.xml.transform.Transform;

public class AttachmentsTransform implements Transform<Attachments> {
    public AttachmentsTransform() {
    }
    
    @Override
    public Attachments read(String string) throws Exception {
        Map<Integer, String> paths = AttachmentsPathRegistry.getPaths();
        // Null or empty text, or a registry with no paths, gives null instead of a list.
        if(!StringUtilities.isNullOrEmpty(string) && paths != null){
            String[] parts = string.split("\\|");
            int size = Integer.valueOf(parts[0]);
            // The primary position comes just after the last path. For example, "2|a.png|b.png|1"
            // gives size 2, primaryIndexPos 3 and primaryImageIndex 1. When write had no primary,
            // split drops the trailing empty piece, so parts.length is 3, not above 3, and the
            // index stays -1.
            int primaryIndexPos = size+1;
            int primaryImageIndex = -1;
            if(parts.length > primaryIndexPos){
                String string1 = parts[primaryIndexPos].trim();
                if(!StringUtilities.isNullOrEmpty(string1))
                    primaryImageIndex = Integer.valueOf(string1);
            }
            
            Attachments atts = new Attachments(size);
            for (int idx = 1; idx <= size; idx++) {
                String path = parts[idx];
                int pathIndex = -1;
                for (Map.Entry<Integer, String> entry : paths.entrySet()) {
                    if(path.equals(entry.getValue())){
                        pathIndex = entry.getKey();
                        break;
                    }
                }
                // Paths with no registry entry are skipped. The primary test still uses the raw
                // position, so it fires when idx equals primary+1, for example idx 2 for primary
                // 1.
                if(pathIndex >= 0){
                    Attachment att = new Attachment(pathIndex, new FastURL(""));
                    atts.add(att);
                    if(idx == primaryImageIndex+1){
                        atts.setPrimaryImage(att);
                    }
                }
            }
            
            return atts;
        }
        
        return null;
    }

    @Override
    public String write(Attachments v) throws Exception {
        if(v instanceof Attachments){
            StringBuilder sb = new StringBuilder();
            sb.append(v.size());
            sb.append('|');
            Map<Integer,String> paths = AttachmentsPathRegistry.getPaths();
            int idx = 0;
            int primaryIndex = -1;
            for (Attachment att : v) {
                sb.append(paths.get(att.getId()));
                sb.append('|');
                // Attachment equality compares ids only, and idx counts from zero to match the
                // offset that read applies.
                if(att.equals(v.getPrimaryImage()))
                    primaryIndex = idx;
                idx++;
            }
            if(primaryIndex != -1)
                sb.append(primaryIndex);
            
            return sb.toString();
        }
        return null;
    }
}
