/*
 * Holds a form's definition together with its current values: the property configuration lists the
 * fields, name and post-back are plain settings, and values live in a map keyed by descriptor. The
 * name-based accessors first resolve the name through the configuration, while the DataSource
 * methods go straight to the map.
 */
package com.dalnono.elnero.typing.editing.inputform;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.DataSources;
import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.typing.DisplayDescriptorEnumeration;
import com.dalnono.elnero.typing.PropertyConfiguration;
import com.dalnono.elnero.typing.PropertyDescriptor;

public class InputForm implements DataSource
{
    private PropertyConfiguration _properties;
    private String _name;
    private String _postBack;
    private DataSources.Map _data = new DataSources.Map();

    public InputForm(PropertyConfiguration properties)
    {
        _properties = properties;
    }

    public void setPostBack(String url)
    {
        _postBack = url;
    }
    public String getPostBack()
    {
        return _postBack;
    }
    
    public void setName(String name)
    {
        _name = name;
    }

    public String getName()
    {
        return _name;
    }

    public PropertyConfiguration getPropertyConfiguration()
    {
        return _properties;
    }

    /**
     * An unknown name returns null, the same result as a known property that has no value.
     */
    public Object getValue(String name)
    {
        DisplayDescriptor dd = getProperties().get(name);
        if(dd == null)
            return null;
        else
            return getValue(dd);
    }
    
    /**
     * A value for an unknown name is dropped silently.
     */
    public void setValue(String name, Object value)
    {
        DisplayDescriptor dd = getProperties().get(name);
        if(dd != null)
            setValue(dd, value);
    }

    @Override
    public Object getValue(PropertyDescriptor descriptor)
    {
        return _data.getValue(descriptor);
    }

    @Override
    public void setValue(PropertyDescriptor descriptor, Object value)
    {
        _data.setValue(descriptor, value);
    }

    @Override
    public void clear()
    {
        _data.clear();
    }

    public DisplayDescriptorEnumeration getProperties()
    {
        return _properties.getProperties();
    }

    /**
     * Package-private so the serializer can read and fill the raw value map.
     */
    DataSource getData()
    {
        return _data;
    }

    /**
     * Reflects only the stored values, not whether the configuration defines any properties.
     */
    public boolean isEmpty()
    {
        return _data.isEmpty();
    }
}
