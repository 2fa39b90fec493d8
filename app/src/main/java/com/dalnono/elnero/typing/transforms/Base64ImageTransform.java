/*
 * Converts java.awt.Image values to and from Base64 text so Simple XML can hold images as values;
 * null or empty text reads as null, and images are always written as PNG.
 */
package com.dalnono.elnero.typing.transforms;

import com.dalnono.elnero.util.ImageUtils;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Image;

import org.simpleframework.xml.transform.Transform;

class Base64ImageTransform implements Transform
{
    @Override
    public Object read(String string) throws Exception
    {
        if(StringUtilities.isNullOrEmpty(string))
            return null;
        
        return ImageUtils.base64Decode(string);
    }

    @Override
    public String write(Object object) throws Exception
    {
        if(object == null)
            return null;
        
        // Any object that is not an Image fails here with a ClassCastException.
        Image image = (Image)object;
        return ImageUtils.base64Encode(image, "png");
    }
}
