/*
 * Base converter that accepts any String: canConvertFrom and canConvertTo only check for String,
 * convertFrom writes the string to the template's value property with setValue (passing true and
 * the caller's reset flag), and convertTo returns the stored value only when String is asked for,
 * else null. Subclasses such as PhoneNumberEntityConverter override the checks to narrow what they
 * accept.
 */
package com.dalnono.elnero.entity.registry.converter;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.typing.PropertyDescriptor;

public abstract class AbstractEntityConverter implements EntityConverter
{
    public boolean canConvertFrom(Object value, PropertyDescriptor valueDescriptor)
    {
        if (value instanceof String)
        {
            return true;
        }

        return false;
    }

    public boolean canConvertTo(Class type, PropertyDescriptor valueDescriptor)
    {
        return (type == String.class);
    }

    public void setValue(String value)
    {

    }

    public ElneroEntity convertFrom(Object value, ElneroEntity template, PropertyDescriptor valueDescriptor, boolean resetIfSamplePart)
    {
        if (value instanceof String)
        {
            template.setValue(valueDescriptor, value, true, resetIfSamplePart);
        }
        // Non-String input leaves the template unchanged, but it is still returned to the caller.
        return template;
    }

    public Object convertTo(Class type, ElneroEntity entity, PropertyDescriptor valueDescriptor)
    {
        if (type == String.class)
        {
            return entity.getValue(valueDescriptor);
        }
        return null;
    }
}
