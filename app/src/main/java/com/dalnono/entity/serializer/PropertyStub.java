/*
 * XML shape of one Property element. The name and type attributes are required; nullable, hidden,
 * readonly and displayName are optional. The converted value travels as the text of a Value child
 * element.
 */
package com.dalnono.entity.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Property", strict=false)
class PropertyStub {
    @Attribute(name = "name")
    private String _name;

    /**
     * This field is not annotated itself; it is mapped through the annotated getDisplayName and
     * setDisplayName pair.
     */
    private String _displayName;

    @Attribute(name = "type")
    private String _type;

    /**
     * When the attribute is absent, the field keeps its initial value: nullable stays true, and
     * hidden and readonly below stay false.
     */
    @Attribute(name = "nullable", required = false)
    private boolean _nullable = true;

    @Attribute(name = "hidden", required = false)
    private boolean _hidden = false;

    @Attribute(name = "readonly", required = false)
    private boolean _readonly = false;

    @Element(name = "Value", required = false)
    private String _value;

    public  PropertyStub() {}

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    /**
     * Returns null when the display name equals the name, so the attribute is left out on write
     * and null is passed on when a descriptor is built. For name "size" and display name "size",
     * nothing is written. The name must be set first, because equals is called on it.
     */
    @Attribute(name="displayName", required = false)
    public String getDisplayName() {
        if(this.getName().equals(_displayName))
            return null;
        return _displayName;
    }

    @Attribute(name="displayName", required = false)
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

    public void setNullable(boolean nullable){
        this._nullable = nullable;
    }

    public boolean isHidden() {
        return _hidden;
    }

    public void setHidden(boolean hidden){
        this._hidden = hidden;
    }

    public boolean isReadonly() {
        return _readonly;
    }

    public void setReadonly(boolean isreadonly){
        this._readonly = isreadonly;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String val){
        this._value = val;
    }
}
