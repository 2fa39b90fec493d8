/*
 * Converter that accepts a string only when PhoneNumber.parse gives a result with an internal
 * value, and stores the parsed PhoneNumber object instead of the raw string. Converting to String
 * uses the inherited path and returns whatever getValue holds.
 */
package com.dalnono.elnero.entity.registry.converter;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.types.PhoneNumber;

public class PhoneNumberEntityConverter extends AbstractEntityConverter
{
    public void init(String value)
    {

    }

    public int getPriority()
    {
        return 1000;
    }

    @Override
    public boolean canConvertFrom(Object value, PropertyDescriptor valueDescriptor) {
        if (value instanceof String) {
            PhoneNumber phoneNumber = PhoneNumber.parse((String) value);
            return phoneNumber.getInternal().isPresent();
        }
        return false;
    }

    @Override
    public ElneroEntity convertFrom(Object value, ElneroEntity template, PropertyDescriptor valueDescriptor, boolean resetIfSamplePart) {
        if (value instanceof String) {
            PhoneNumber phoneNumber = PhoneNumber.parse((String) value);
            template.setValue(valueDescriptor, phoneNumber, true, resetIfSamplePart);
        }
        return template;
    }
    
}
