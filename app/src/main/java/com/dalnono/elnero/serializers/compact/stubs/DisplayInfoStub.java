/*
 * Holds one Simple XML "di" element as an optional name, type and text value, and checks whether
 * its type is HTML.
 */
package com.dalnono.elnero.serializers.compact.stubs;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Root;
import org.simpleframework.xml.Text;

/**
 * With strict set to false, unknown attributes and child elements are skipped instead of failing
 * the read.
 */
@Root(name = "di", strict = false)
public class DisplayInfoStub {
    private static final String MIME_TEXT_HTML = "text/html";
    
    @Attribute(name = "name", required = false)
    private String _name;
    
    @Attribute(name = "type", required = false)
    private String _type;
    
    /**
     * Takes the element's body text.
     */
    @Text(required = false)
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
    
    /**
     * Calls equals on the constant, so a missing type gives false rather than an exception.
     */
    public boolean isDefaultType() {
        return getDefaultType().equals(_type);
    }
    
    public String getDefaultType() {
        return MIME_TEXT_HTML;
    }
}
