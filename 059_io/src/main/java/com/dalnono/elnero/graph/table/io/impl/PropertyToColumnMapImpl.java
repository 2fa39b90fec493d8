/*
 * Maps column indices to property descriptors and reports each change as a "mappingChanged" event
 * whose old and new values are both null, with this object as the source. put assigns a property
 * to a column. If the column is already mapped and the property sits on another column, the two
 * columns swap properties, so that one property is not left on two columns by that path. remove,
 * contains, getColumns and getProperty read or trim the same map. Listeners are held by a
 * PropertyChangeSupport.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ArrayUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;

public class PropertyToColumnMapImpl implements PropertyToColumnMap
{
    private Map<Integer, PropertyDescriptor> _columnPropertyMap;

    private PropertyChangeSupport _support;

    public PropertyToColumnMapImpl()
    {
        // Insertion order is kept, so getColumns lists columns in the order they were first
        // mapped, and getColumn finds the earliest column holding a property.
        _columnPropertyMap = new LinkedHashMap<Integer, PropertyDescriptor>();
        _support = new PropertyChangeSupport(this);
    }

    @Override
    public void put(int columnIndex, PropertyDescriptor property)
    {
        if (contains(columnIndex)) {
            // Only an already mapped column takes the swap path; a new column is simply added,
            // even when the property is already on another column.
            setProperty(columnIndex, property);
        } else {
            _columnPropertyMap.put(columnIndex, property);
        }
        // Fires even when the mapping did not actually change.
        firePropertyChanged("mappingChanged", null, null);
    }

    @Override
    public void remove(int... columnIndices)
    {
        boolean changed = false;
        for (int columnIndex : columnIndices) {
            PropertyDescriptor prop = _columnPropertyMap.remove(columnIndex);
            // HashMap.remove returns null both for an absent column and for a column mapped to
            // null, so removing a column mapped to null fires no event.
            changed = changed || prop != null;
        }
        if(changed) {
            firePropertyChanged("mappingChanged", null, null);
        }
    }

    @Override
    public boolean contains(int columnIndex)
    {
        return _columnPropertyMap.containsKey(columnIndex);
    }

    @Override
    public int[] getColumns()
    {
        Integer[] columnArray = _columnPropertyMap.keySet().toArray(new Integer[_columnPropertyMap.size()]);
        return ArrayUtilities.toPrimitiveArray(columnArray);
    }

    @Override
    public int getColumnCount()
    {
        return _columnPropertyMap.size();
    }

    private void setProperty(int columnIndex, PropertyDescriptor property)
    {
        Integer key = columnIndex;
        PropertyDescriptor oldProp = _columnPropertyMap.get(key);
        // Example: with {1→A, 2→B}, setProperty(1, B) finds B on column 2, puts A there and B on
        // column 1, giving {1→B, 2→A}. If B is on no column, column 1 simply takes B and A is
        // dropped.
        if (oldProp != property && (oldProp == null || !oldProp.equals(property))) {
            //Swap
            Integer newKey = getColumn(property);
            if (newKey != null) {
                _columnPropertyMap.put(newKey, oldProp);
            }
            _columnPropertyMap.put(key, property);
        }
    }

    private Integer getColumn(PropertyDescriptor property)
    {
        if (property == null) {
            return null;
        }

        Integer key = null;
        for (Map.Entry<Integer, PropertyDescriptor> entry : _columnPropertyMap.entrySet()) {
            if (property.equals(entry.getValue())) {
                key = entry.getKey();
                break;
            }
        }
        return key;
    }

    @Override
    public PropertyDescriptor getProperty(int columnIndex)
    {
        // An unmapped column throws; a column mapped to null returns null.
        if (contains(columnIndex)) {
            return _columnPropertyMap.get(columnIndex);
        } else {
            throw new IllegalArgumentException("Column not mapped.");
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        _support.addPropertyChangeListener(pcl);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        _support.removePropertyChangeListener(pcl);
    }
    
    protected void firePropertyChanged(String propertyName, Object oldValue, Object newValue)
    {
        _support.firePropertyChange(propertyName, oldValue, newValue);
    }
}
