/*
 * Converts between strings and PhoneNumber values using PhoneNumber.parse and toString, and hands
 * any other value to the default converter when writing.
 */
package com.dalnono.elnero.typing.convert;

import com.dalnono.elnero.typing.types.PhoneNumber;
import com.dalnono.elnero.util.StringUtilities;

public class PhoneNumberStringConverter implements StringConverter {

    @Override
    public Object convertFrom(String value, Class to) throws IllegalArgumentException
    {
        Object result = null;
        // Null or empty text yields null. Any exception raised while parsing becomes an
        // IllegalArgumentException whose message includes the text and the parse error's message.
        if (!StringUtilities.isNullOrEmpty(value))
        {
            try
            {
                result = PhoneNumber.parse(value);
            }
            catch (Exception ex)
            {
                throw new IllegalArgumentException("Cannot not convert '" + value + "' to Phone Number: " + ex.getMessage());
            }
        }
        return result;
    }

    @Override
    public String convertTo(Object value, Class from) throws IllegalArgumentException {
        if(value instanceof PhoneNumber)
        {
            PhoneNumber phoneNumber = (PhoneNumber)value;
            return phoneNumber.toString();
        }
        else
        {
            return DefaultStringConverter.instance().convertTo(value, from);
        }

    }
    
}
