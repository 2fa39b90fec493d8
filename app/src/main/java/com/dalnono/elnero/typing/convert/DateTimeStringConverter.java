/*
 * Maps strings to DateTime values through DateTime.parse and back through toString. Null or empty
 * text gives null, and values that are not DateTime instances are written by the shared default
 * converter.
 */
package com.dalnono.elnero.typing.convert;

import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.util.StringUtilities;

public class DateTimeStringConverter implements StringConverter
{
    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException
    {
        if(!StringUtilities.isNullOrEmpty(value))
            return DateTime.parse(value);
        else
            return null;
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException
    {
        if(value instanceof DateTime)
            return value.toString();
        else
            return DefaultStringConverter.instance().convertTo(value, from);
    }
}
