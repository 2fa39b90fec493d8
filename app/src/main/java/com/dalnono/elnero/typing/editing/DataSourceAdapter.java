package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.PropertyDescriptor;

/**
 * Reads and writes property values on a source object of type T.
 */
public interface DataSourceAdapter<T> {
    /**
     * Reads the property that pd describes from source.
     */
    Object getValue(PropertyDescriptor pd, T source);

    void setValue(PropertyDescriptor pd, T source, Object value);
}
