/*
 * Holds named properties plus one separate value for a Machine component.
 */
package com.dalnono.elnero.automation;

/**
 * Property bag for Machine components
 */
public interface PropertyBag {
    Object getProperty(String name, Object defaultVal);
    void putProperty(String name, Object val);
    void setValue(Object value);
    Object getValue();
}
