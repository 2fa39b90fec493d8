/*
 * DataSource backed by a Map from descriptor name to value, so descriptors that share a name share
 * one value. The map passed to the constructor is used directly, so writes show up in the caller's
 * map. Without one, a HashMap is created on first access.
 */
package com.dalnono.elnero.typing.editing;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.HashMap;
import java.util.Map;

public class MapDataSource implements DataSource {
    private Map<String, Object> _map;

    public MapDataSource() {
    }
    
    public MapDataSource(Map<String, Object> map) {
        _map = map;
    }
    
    public Map<String, Object> getMap() {
        if(_map == null) {
            _map = new HashMap<>();
        }
        return _map;
    }

    @Override
    public Object getValue(PropertyDescriptor descriptor) {
        return getMap().get(descriptor.getName());
    }

    @Override
    public void setValue(PropertyDescriptor descriptor, Object value) {
        getMap().put(descriptor.getName(), value);
    }

    @Override
    public void clear() {
        getMap().clear();
    }
}
