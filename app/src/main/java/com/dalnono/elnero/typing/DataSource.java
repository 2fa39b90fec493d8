package com.dalnono.elnero.typing;

/**
 * Getting and setting values that depend on property values.
 */
public interface DataSource {
    /**
     * Null means no value, and Proxy then moves on to the next source.
     */
    Object getValue(PropertyDescriptor descriptor);

    void setValue(PropertyDescriptor descriptor, Object value);

    void clear();
}
