/*
 * Fallback converter that wraps a Simple XML Transformer driven by a matcher, by default
 * TransformMatcher, which picks the transform for the requested class. The other converters here,
 * apart from DefaultJsonConverter, hand values outside their own type to it. Transformer failures
 * are wrapped in an IllegalArgumentException that names the value and the type.
 */
package com.dalnono.elnero.typing.convert;

import com.dalnono.elnero.typing.transforms.TransformMatcher;
import com.dalnono.elnero.util.StringUtilities;

import org.simpleframework.xml.transform.Matcher;
import org.simpleframework.xml.transform.Transformer;

public class DefaultStringConverter implements StringConverter
{
    private final Transformer _transformer;
    private static DefaultStringConverter _default;
    
    public DefaultStringConverter(Matcher matcher)
    {
        _transformer = new Transformer(matcher);
    }

    /**
     * Created on first call with TransformMatcher and reused afterwards; callers that need a
     * different matcher use the constructor.
     */
    public static DefaultStringConverter instance()
    {
        if(_default == null)
        {
            _default = new DefaultStringConverter(new TransformMatcher());
        }
        return _default;
    }
    
    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException
    {
        // String targets return the input as is, even when it is null or empty, because this check
        // runs before the empty check that gives null for every other type.
        if(String.class.equals(to))
            return value;
        else if(StringUtilities.isNullOrEmpty(value))
            return null;

        try
        {
            return _transformer.read(value, to);
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException("Cannot convert value \"" + value + "\" to type \"" + to.getSimpleName() + "\"", ex);
        }
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException
    {
        if(value == null)
            return null;
        
        try
        {
            return _transformer.write(value, from);
        }
        catch (Exception ex)
        {
            throw new IllegalArgumentException("Cannot convert value \"" + value + "\" of type \"" + from.getSimpleName() + "\" to type \"string\"", ex);
        }
    }
}
