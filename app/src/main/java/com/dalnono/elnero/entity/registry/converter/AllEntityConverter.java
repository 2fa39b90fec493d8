/*
 * Shared converter that accepts every String value for any value property. It stores the string
 * unchanged on the template entity and returns the stored value only when String is the target
 * type. A single instance is created lazily and handed out by instance(); the private constructor
 * stops other code from making more.
 */
package com.dalnono.elnero.entity.registry.converter;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.entity.api.EntityConverter;
import com.dalnono.elnero.typing.PropertyDescriptor;

public class AllEntityConverter implements EntityConverter
{
    private static AllEntityConverter _instance;

    /**
     * The first call creates the instance and every later call returns that same object.
     */
    public static AllEntityConverter instance()
    {
        if(_instance == null)
            _instance = new AllEntityConverter();
        return _instance;
    }

    private AllEntityConverter()
    {
    }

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

    public void init(String Value)
    {

    }

    public ElneroEntity convertFrom(Object value, ElneroEntity template, PropertyDescriptor valueDescriptor, boolean resetIfSamplePart)
    {
        if (value instanceof String)
        {
            template.setValue(valueDescriptor, value, true, resetIfSamplePart);
        }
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

    /**
     * Fixed priority of 100, while PhoneNumberEntityConverter reports 1000.
     */
    public int getPriority()
    {
        return 100;
    }
    
}
