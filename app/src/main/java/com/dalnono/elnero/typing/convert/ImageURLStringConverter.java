/*
 * Reads strings as java.net.URL values when they look like web links, and writes URL instances
 * with toString.
 */
package com.dalnono.elnero.typing.convert;

import java.net.MalformedURLException;
import java.net.URL;

public class ImageURLStringConverter implements StringConverter
{
    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException
    {
        Object result = null;
        if (value != null)
        {
            // Only http: and https: prefixes are tried. Text such as file:/a.png, or a malformed
            // web link, falls through to the default converter with the requested class, which
            // yields null for empty text unless that class is String.
            if (value.startsWith("http:") || value.startsWith("https:"))
            {
                try
                {
                    result = new URL(value);
                }
                catch (MalformedURLException ex)
                {
                }
            }

            if (result == null)
            {
                result = DefaultStringConverter.instance().convertFrom(value, to);
            }
        }

        return result;
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException
    {
        if(value instanceof URL)
        {
            return value.toString();
        }
        else
        {
            return DefaultStringConverter.instance().convertTo(value, from);
        }
    }

}
