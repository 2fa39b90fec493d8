/*
 * Holds one global setting as a Property element inside TransformSeedStub. The name and type
 * attributes identify the property and the type name used to parse its value, and the element's
 * text carries the value as a string. The optional popup, persistence and visibility attributes
 * are mapped, but TransformSeedSerializer never sets them.
 */
package com.dalnono.elnero.transform.repository.serializer;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

@Root(name = "Property", strict = false)
public class TransformSettingsPropertyStub {
    @Attribute(name = "name")
    private String _name;
    @Attribute(name = "type")
    private String _type;
    @Attribute(name = "popup", required = false)
    private boolean _popup;
    @Attribute(name = "persistence", required = false)
    private String _persistence;
    @Attribute(name = "visibility", required = false)
    private String _visibility;
    
    /**
     * Optional text, so a property written without a value, because it was default or not
     * persisted, reads back with a null value.
     */
    @Text(required = false)
    private String _value;

    /**
     * Hands nulls to the two-argument constructor, and Simple XML then fills name and type from
     * the required attributes.
     */
    public TransformSettingsPropertyStub() {
        this(null, null);
    }
    
    public TransformSettingsPropertyStub(String name, String type) {
        this._name = name;
        this._type = type;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public boolean isPopup() {
        return _popup;
    }

    public void setPopup(boolean popup) {
        this._popup = popup;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getPersistence() {
        return _persistence;
    }

    public void setPersistence(String persistence) {
        this._persistence = persistence;
    }

    public String getVisibility() {
        return _visibility;
    }

    public void setVisibility(String visibility) {
        this._visibility = visibility;
    }
}
