/*
 * Stores a BinaryFile as one string (the file name, a '|', then the Base64 of its bytes) and
 * rebuilds the file from that string on read; null or empty text reads as null.
 */
package com.dalnono.elnero.typing.transforms;

import com.dalnono.elnero.typing.types.BinaryFile;
import com.dalnono.elnero.util.Base64;
import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.transform.Transform;

class BinaryFileTransform implements Transform
{
    @Override
    public Object read(String string) throws Exception
    {
        if(StringUtilities.isNullOrEmpty(string))
            return null;
        
        // The split is at the first '|', so "a.bin|QUJD" gives the name "a.bin" and Base64-decodes
        // the rest; text with no '|' gives -1 here and the substring call throws.
        int index = string.indexOf('|');
        String fileName = string.substring(0, index);
        byte[] data = Base64.decode(string.substring(index + 1));
        return new BinaryFile(fileName, data);
    }

    @Override
    public String write(Object object) throws Exception
    {
        if(object == null)
            return null;
        
        BinaryFile file = (BinaryFile)object;
        StringBuffer result = new StringBuffer();
        result.append(file.getFilename());
        result.append('|');
        result.append(Base64.encodeBytes(file.getData()));
        return result.toString();
    }
}
