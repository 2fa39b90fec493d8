/*
 * Converts between strings and FastURL values: non-empty text is wrapped in a new FastURL, and
 * null or empty text gives null.
 */
package com.dalnono.elnero.typing.convert;

import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.StringUtilities;

public class FastURLStringConverter implements StringConverter
{
    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException
    {
        if(!StringUtilities.isNullOrEmpty(value))
            return new FastURL(value);
        else
            return null;
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException
    {
        if(value instanceof FastURL)
            return value.toString();
        else if(FastURL.class.equals(from))
            return null;
        else
            return DefaultStringConverter.instance().convertTo(value, from);
    }
}
