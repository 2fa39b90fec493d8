/*
 * Extends a PropertyBag with a type name, a designated value property and its value, and a display
 * value with an optional display-value expression. PROP_VALUE, PROP_DISPLAY_VALUE and PROP_TYPE
 * name these three.
 */
package com.dalnono.elnero.core;

import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.Optional;

public interface TypedPropertyBag extends PropertyBag {
    static final String PROP_VALUE = "value";
    static final String PROP_DISPLAY_VALUE = "displayValue";
    static final String PROP_TYPE = "type";
    
    String getTypeName();
    void setTypeName(String type);

    String getValuePropertyName();
    PropertyDescriptor getValueProperty();
    void setValueProperty(PropertyDescriptor prop);

    Optional<String> getDisplayValueExpression();
    void setDisplayValueExpression(String expr);

    Object getValue();
    void setValue(Object val);

    public Object getDisplayValue();
    public void setDisplayValue(Object displayValue);
}
