/*
 * Simple XML mapping of a saved global input: a GlobalInput root holding a Property element and an
 * optional Value string.
 */
package com.dalnono.elnero.tx.inputs.global.serialize;

import com.dalnono.elnero.transform.repository.serializer.TransformPropertyStub;

import org.simpleframework.xml.Element;
import org.simpleframework.xml.Root;

/**
 * strict = false lets reading ignore elements and attributes this class doesn't map.
 */
@Root(name = "GlobalInput", strict = false)
public class GlobalTransformInputStub {
    @Element(name = "Property", required = true)
    private TransformPropertyStub _property;
    /**
     * Optional, so an input stored without a value can still be read, leaving the field null.
     */
    @Element(name = "Value", required = false)
    private String _value;
    
    public TransformPropertyStub getProperty() {
        return _property;
    }
    
    public void setProperty(final TransformPropertyStub property) {
        _property = property;
    }
    
    public String getValue() {
        return _value;
    }
    
    public void setValue(final String value) {
        _value = value;
    }
}
