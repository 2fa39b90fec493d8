/*
 * Picks a Simple XML transform for each field type: Image subtypes get Base64 PNG text, byte
 * arrays get BinaryFileTransform, and null means no custom transform for the type.
 */
package com.dalnono.elnero.typing.transforms;

import java.awt.Image;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transform;

public class TransformMatcher implements Matcher
{
    @Override
    public Transform match(Class type) throws Exception
    {
        if(Image.class.isAssignableFrom(type))
        {
            // Each call makes a new transform, and neither transform holds any state.
            return new Base64ImageTransform();
        }
        else if(byte[].class.isAssignableFrom(type))
        {
            return new BinaryFileTransform();
        }
        return null;
    }
    
}
