/*
 * Tests whether a bag has a property of a given class and name, either of which may be null to
 * match any, and, when the constraint is not nullable, whether that property's value is set.
 * getDisplay renders the same three settings as text.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.Iterator;

/**
 * Represents a constraint on a property.
 *
 */
public class PropertyConstraint {
    private Class _type;
    private boolean _nullable;
    private String _name;

    public PropertyConstraint(Class type) {
        this(type, null);
    }

    public PropertyConstraint(String name) {
        this((Class) null, name);
    }

    public PropertyConstraint(Class type, String name) {
        // Constructors that take no nullable flag make the constraint nullable.
        this(type, name, true);
    }

    public PropertyConstraint(Class type, String name, boolean nullable) {
        this._type = type;
        this._name = name;
        this._nullable = nullable;
    }
    
    public Class getType() {
        return _type;
    }
    
    public void setType(Class type) {
        this._type = type;
    }
    
    public boolean isNullable() {
        return _nullable;
    }
    
    public void setNullable(boolean nullable) {
        this._nullable = nullable;
    }

    public String getName() {
        return _name;
    }

    public void setName(String name) {
        this._name = name;
    }
    
    public boolean isSatisfiedBy(TypedPropertyBag entity) {
        for (Iterator<PropertyDescriptor> it = entity.getProperties().iterator(); it.hasNext();) {
            PropertyDescriptor property = it.next();
            // The class is compared by identity, so a subclass does not match. The first matching
            // property decides the result, and later properties are not tried.
            if (((_type == null || property.getType() == _type) && 
                ((_name == null) || _name.equals(property.getName())))) {
                // For example, when nullable is false and the first matching property's value is
                // null, the result is false.
                if (_nullable) {
                    return true;
                } else {
                    Object value = entity.getValue(property);
                    return (value != null);
                }
            }
        }
        
        return false;
    }
    
    public String getDisplay() {
        StringBuilder result = new StringBuilder();
        if (_name != null) {
            result.append(_name);
        }
        if ((_name != null) && (_type != null)) {
            result.append(" ");
        }
        if (_type != null) {
            // Uses Class.toString, so a nullable String property named title shows as "title
            // (class java.lang.String)?".
            result.append("(" + _type + ")");
        }
        if (_nullable) {
            result.append("?");
        }
        return result.toString();
    }
    
    @Override
    public String toString() {
        return getDisplay();
    }
}
