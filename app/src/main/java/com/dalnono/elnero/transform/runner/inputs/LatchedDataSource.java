package com.dalnono.elnero.transform.runner.inputs;

import com.dalnono.elnero.typing.DataSource;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the values edited in the inputs form apart from the source they start from; values not
 * edited are read from the source.
 */
public class LatchedDataSource implements DataSource {
    private final DataSource _source;
    private final Map<PropertyDescriptor, Object> _values = new HashMap<>();

    public LatchedDataSource(DataSource source) {
        _source = source;
    }

    @Override
    public Object getValue(PropertyDescriptor property) {
        // containsKey is used rather than a null check, so a value set to null overrides the
        // source instead of falling back to it.
        return _values.containsKey(property) ? _values.get(property) : _source.getValue(property);
    }

    @Override
    public void setValue(PropertyDescriptor property, Object value) {
        _values.put(property, value);
    }

    @Override
    public void clear() {
        // Drops only the edits and leaves the source untouched, so later reads return the source's
        // values again.
        _values.clear();
    }
}
