/*
 * XML form of a named, typed property and its flags, mapped by the Simple XML framework.
 * Attributes marked required=false keep the field defaults shown when they are absent, so a
 * property with no flags reads as nullable, visible and writable. strict=false lets unknown
 * attributes and elements be skipped.
 */
package com.dalnono.elnero.graph.table.ui.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name = "Property", strict = false)
public class PropertyStub {
    @Attribute(name = "name")
    private String _name;
    private String _displayName; // Serialized through the annotated accessors instead of the field.
    @Attribute(name = "type")
    private String _type;
    @Attribute(name = "nullable", required = false)
    private boolean _nullable = true;
    @Attribute(name = "hidden", required = false)
    private boolean _hidden = false;
    @Attribute(name = "readonly", required = false)
    private boolean _readonly = false;
    /**
     * Optional child element; it stays null when absent.
     */
    @Element(name = "Value", required = false)
    private String _value;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Returns null when the display name equals the name, so a redundant value is not written. For
     * example, name "x" with display name "x" gives null. Needs a non-null name, since equals is
     * called on it.
     */
    @Attribute(name = "displayName", required = false)
    public String getDisplayName() {
        if(getName().equals(_displayName)) {
            return null;
        }
        else {
            return _displayName;
        }
    }

    @Attribute(name = "displayName", required = false)
    public void setDisplayName(String displayName) {
        this._displayName = displayName;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public boolean isNullable() {
        return _nullable;
    }

    public void setNullable(boolean nullable) {
        this._nullable = nullable;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden) {
        this._hidden = hidden;
    }

    public boolean isReadonly() {
        return _readonly;
    }

    public void setReadonly(boolean readonly) {
        this._readonly = readonly;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }
}
