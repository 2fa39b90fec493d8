/*
 * XML mapping for a set of form values: the ElneroFormData root holds an optional name attribute
 * and an inline list of PropertyStub elements, and strict=false makes Simple skip content it does
 * not map.
 */
package com.dalnono.elnero.typing.editing.inputform;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "ElneroFormData", strict = false)
class FormDataStub
{
    @Attribute(name="name", required = false)
    private String _name;

    @ElementList(inline=true, type=PropertyStub.class, required=false)
    private List<PropertyStub> _fields;

    public FormDataStub()
    {
    }
    
    /**
     * The given list is stored by reference.
     */
    public FormDataStub(List<PropertyStub> properties)
    {
        _fields = properties;
    }

    public List<PropertyStub> getProperties()
    {
        return _fields;
    }
    public void setProperties(List<PropertyStub> properties)
    {
        _fields = properties;
    }
}
