/*
 * Root of the XML form of a property configuration. FieldsSerializer fills it from translated
 * fields and groups before writing, and after reading it translates the stub back into a
 * configuration. It holds the root's optional attributes, an optional Groups child and a wrapped
 * Fields list.
 */
package com.dalnono.elnero.typing.serializer;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="Properties", strict=false)
public class PropertiesStub
{
    @Attribute(name="image", required=false)
    private String _imageExpression;
    /**
     * Holds the name of the value field, not its descriptor. FieldsSerializer resolves the name
     * against the rebuilt properties after reading.
     */
    @Attribute(name="value", required=false)
    private String _valueProperty;
    @Attribute(name="displayValue", required=false)
    private String _displayValueExpression;
    @Element(name="Groups", required=false)
    private FieldGroupsStub _groups;
    /**
     * Unlike the editors' inline lists, Fields is written inside a wrapping element, and the list
     * stays null when that element is missing.
     */
    @ElementList(name="Fields", type=FieldStub.class, required=false)
    private List<FieldStub> _fields;
    
    /**
     * Simple XML uses this no-argument constructor to create instances while reading.
     */
    public PropertiesStub()
    {
    }        
    
    /**
     * The given list and group stub are stored as passed, without copying.
     */
    public PropertiesStub(List<FieldStub> fields, FieldGroupsStub groups)
    {
        _groups = groups;
        _fields = fields;
    }

    public FieldGroupsStub getGroups()
    {
        return _groups;
    }

    public void setGroups(FieldGroupsStub groups)
    {
        this._groups = groups;
    }

    public List<FieldStub> getFields()
    {
        return _fields;
    }

    public void setFields(List<FieldStub> fields)
    {
        this._fields = fields;
    }

    public String getImageExpression()
    {
        return _imageExpression;
    }

    public void setImageExpression(String imgExpr)
    {
        this._imageExpression = imgExpr;
    }

    public String getValueProperty()
    {
        return _valueProperty;
    }

    public void setValueProperty(String valueProperty)
    {
        this._valueProperty = valueProperty;
    }

    public String getDisplayValueExpression()
    {
        return _displayValueExpression;
    }

    public void setDisplayValueExpression(String displayValueExpression)
    {
        this._displayValueExpression = displayValueExpression;
    }
}
