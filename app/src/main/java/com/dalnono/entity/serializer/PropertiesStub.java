/*
 * XML shape of a Properties element: a flat run of Property children plus three optional
 * attributes, with unknown content ignored on read.
 */
package com.dalnono.entity.serializer;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name = "Properties", strict = false)
class PropertiesStub
{
    /**
     * Inline means the Property elements sit directly under Properties with no wrapper element.
     * When there are none, the list can stay null, which PropertyTranslator accepts.
     */
    @ElementList(inline = true, type = PropertyStub.class, required = false)
    private List<PropertyStub> _fields;

    @Attribute(name = "image", required = false)
    private String _imageProperty;

    @Attribute(name = "value", required = false)
    private String _valueProperty;

    @Attribute(name = "displayValue", required = false)
    private String _displayValueProperty;

    public PropertiesStub() {}

    public PropertiesStub(List<PropertyStub> propertyStubs)
    {
        this._fields = propertyStubs;
    }
    public List<PropertyStub> getPropertiess() {
        return this._fields;
    }
    public void setProperties(List<PropertyStub> fields){
        this._fields = fields;
    }
}
