/*
 * Maps a Property XML element with Simple XML: required name and type attributes plus an optional
 * Value child, with strict=false letting unknown content through.
 */
package com.dalnono.elnero.typing.editing.inputform;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

@Root(name="Property", strict=false)
class PropertyStub {
    /**
     * Simple XML attributes are required by default, so a Property lacking name or type fails to
     * read.
     */
    @Attribute(name="name")
    private String _name;
    @Attribute(name="type")
    private String _type;
    /**
     * An absent Value element leaves _value null, which getValue returns.
     */
    @Element(name="Value", required=false)
    private String _value;

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }

    public String getType() {
        return _type;
    }

    public void setType(String type) {
        this._type = type;
    }

    public String getValue() {
        return _value;
    }

    public void setValue(String value) {
        this._value = value;
    }
    
}
