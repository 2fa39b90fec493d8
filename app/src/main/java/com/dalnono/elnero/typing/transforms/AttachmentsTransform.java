/*
 * Turns an Attachments object into Simple XML text of the form count|path|...|path|primaryIndex
 * and back, using the id-to-path map from AttachmentsPathRegistry in both directions. write looks
 * up each attachment's path by id and appends the zero-based position of the primary image, if one
 * is set. read searches the map's values for each path to recover the id and builds each
 * Attachment with a null second argument. For example, two attachments with paths a and b, with b
 * primary, write as 2|a|b|1.
 */
package com.dalnono.elnero.typing.transforms;

import com.dalnono.elnero.typing.serializer.AttachmentsPathRegistry;
import com.dalnono.elnero.typing.types.Attachment;
import com.dalnono.elnero.typing.types.Attachments;
import com.dalnono.elnero.util.StringUtilities;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.simpleframework.xml.transform.Transform;

public class AttachmentsTransform implements Transform<Attachments>
{
    private static final Logger LOG = Logger.getLogger(AttachmentsTransform.class.getName());

    @Override
    public Attachments read(String value) throws Exception
    {
        Map<Integer, String> paths = AttachmentsPathRegistry.getPaths();
        // Null or empty text, or a missing path map, gives null rather than an empty Attachments.
        if (!StringUtilities.isNullOrEmpty(value) && paths != null)
        {
            LOG.log(Level.FINE, "Read attachments: {0}", value);

            // split drops trailing empty strings, so 2|a|b| yields three parts and no primary
            // index, while 2|a|b|1 yields four parts and primary index 1.
            String[] parts = value.split("\\|");
            // A count that is not a number throws NumberFormatException out of read.
            int count = Integer.valueOf(parts[0]);

            int mainImageIndex = -1;
            if(parts.length > count + 1)
            {
                String mainImageIndexStr = parts[count + 1].trim();
                if(!StringUtilities.isNullOrEmpty(mainImageIndexStr))
                    mainImageIndex = Integer.valueOf(mainImageIndexStr);
            }

            Attachments attachments = new Attachments(count);

            for (int i = 1; i <= count; i++)
            {
                String part = parts[i];
                int id = -1;
                // Reverse lookup by value: the first entry with an equal path wins. A path missing
                // from the map leaves id at -1, so that part is skipped and the result holds fewer
                // than count attachments.
                for (Map.Entry<Integer, String> entry : paths.entrySet())
                {
                    if (part.equals(entry.getValue()))
                    {
                        id = entry.getKey();
                        break;
                    }
                }

                if (id >= 0)
                {
                    Attachment attachment = new Attachment(id, null);
                    attachments.add(attachment);
                    // i counts from 1 because parts[0] holds the count, so a stored primary index
                    // of 1 matches i == 2, the second path.
                    if(i == mainImageIndex + 1)
                    {
                        attachments.setPrimaryImage(attachment);
                    }
                }
            }
            return attachments;
        }
        return null;
    }

    @Override
    public String write(Attachments value) throws Exception
    {
        // null fails the instanceof test, so a null value writes as null.
        if (value instanceof Attachments)
        {
            StringBuilder builder = new StringBuilder();
            Attachments attachments = value;
            builder.append(attachments.size());
            builder.append('|');

            Map<Integer, String> paths = AttachmentsPathRegistry.getPaths();
            int index = 0;
            int mainImageIndex = -1;
            for (Attachment attachment : attachments)
            {
                builder.append(paths.get(attachment.getId()));
                builder.append('|');
                // Matched with equals; if several attachments equal the primary image, the last
                // position is the one recorded.
                if(attachment.equals(attachments.getPrimaryImage()))
                {
                    mainImageIndex = index;
                }
                index++;
            }
            if(mainImageIndex != -1)
            {
                builder.append(mainImageIndex);
            }

            String str = builder.toString();
            LOG.log(Level.FINE, "Write attachments: {0}", str);
            return str;
        }
        return null;
    }
}
