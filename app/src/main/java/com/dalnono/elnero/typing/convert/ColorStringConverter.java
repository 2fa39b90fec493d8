/*
 * Converts between strings and java.awt.Color values. Reading goes through Color.decode, so text
 * such as #FF0000 or 0xFF0000 gives pure red. Null or empty text gives null, and text that decode
 * rejects is reported through Exceptions.printStackTrace and becomes black. Writing encodes Color
 * instances with ColorUtilities and hands any other value to the shared default converter.
 */
package com.dalnono.elnero.typing.convert;

import com.dalnono.elnero.util.ColorUtilities;
import com.dalnono.elnero.util.StringUtilities;

import java.awt.Color;

import org.openide.util.Exceptions;

public class ColorStringConverter implements StringConverter
{
    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException
    {
        Object result = null;
        if (!StringUtilities.isNullOrEmpty(value))
        {
            try
            {
                result = Color.decode(value);
                if(result == null)
                {
                    result = DefaultStringConverter.instance().convertFrom(value, to);
                }
            }
            catch (NumberFormatException ex)
            {
                Exceptions.printStackTrace(ex);
                result = Color.BLACK;
            }
        }
        return result;
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException
    {
        if(value instanceof Color)
        {
            Color c = (Color) value;
            return ColorUtilities.encode(c);
        }
        else
        {
            return DefaultStringConverter.instance().convertTo(value, from);
        }
    }
}
