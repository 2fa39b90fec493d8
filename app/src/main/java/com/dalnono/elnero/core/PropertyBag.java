/*
 * Extends PropertyProvider with adding properties by descriptor, removing them by name, and
 * registering change listeners. PROP_PROPERTIES is the name used for the property list.
 */
package com.dalnono.elnero.core;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.PropertyProvider;

import java.beans.PropertyChangeListener;

/**
 * Represents an object that has a list of properties. 
 */
public interface PropertyBag extends PropertyProvider {
    public static final String PROP_PROPERTIES = "properties";

    void addProperty(PropertyDescriptor p);
    void removeProperty(String name);
    
    void addPropertyChangeListener(PropertyChangeListener l);
    void removePropertyChangeListener(PropertyChangeListener l);
}
