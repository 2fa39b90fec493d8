/*
 * Treats a string-keyed map as a property data source, using each descriptor's name as the map key
 * for both reads and writes.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.Map;

public class MapAdapter implements DataSourceAdapter<Map<String,Object>>{
    
    @Override
    public Object getValue(PropertyDescriptor pd, Map<String,Object> source) {
        // Returns null both when the name is absent and when it maps to null.
        return source.get(pd.getName());
    }

    @Override
    public void setValue(PropertyDescriptor pd, Map<String,Object> source, Object value) {
        // Replaces any earlier value stored under the same name.
        source.put(pd.getName(), value);
    }
}
