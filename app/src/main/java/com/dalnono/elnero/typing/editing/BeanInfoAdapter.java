/*
 * Adapts arbitrary objects as property data sources, but every get or set call throws
 * UnsupportedOperationException, whatever the descriptor or source.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.PropertyDescriptor;

public class BeanInfoAdapter implements DataSourceAdapter<Object>{
    @Override
    public Object getValue(PropertyDescriptor pd, Object source) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void setValue(PropertyDescriptor pd, Object source, Object value) {
        // Nothing is written, so the source object is left unchanged.
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
