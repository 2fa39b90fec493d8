/*
 * Converts between strings and IPAddress values, writing addresses in compressed form through
 * toStringCompressed and handing any other value to the default converter.
 */
package com.dalnono.elnero.typing.convert;

import com.dalnono.elnero.typing.types.IPAddress;

import java.util.logging.Logger;

public class IPAddressStringConverter implements StringConverter
{
    private static final Logger LOG = Logger.getLogger(IPAddressStringConverter.class.getName());
    
    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException
    {
        Object result = null;
        // Only null short-circuits to null; an empty string is handed to IPAddress.parse. Any
        // exception from parsing is rethrown as IllegalArgumentException carrying its message.
        if (value != null)
        {
            try
            {
                result = IPAddress.parse(value);
            }
            catch (Exception ex)
            {
                throw new IllegalArgumentException("Cannot not convert '" + value + "' to IP Address: " + ex.getMessage());
            }
        }

        return result;
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException
    {
        if(value instanceof IPAddress)
        {
            IPAddress ip = (IPAddress)value;
            return ip.toStringCompressed();
        }
        else
        {
            return DefaultStringConverter.instance().convertTo(value, from);
        }
    }
}
