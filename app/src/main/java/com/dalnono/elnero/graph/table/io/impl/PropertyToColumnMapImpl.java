/*
 * Keeps an insertion-ordered map from column number to property descriptor and announces changes
 * as mappingChanged events through its own PropertyChangeSupport. put either adds a column or
 * reassigns one; a reassignment swaps descriptors so that a descriptor moved onto this column is
 * not left on two columns. remove drops columns and fires only if one of them was present.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ArrayUtilities;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/**
 * Default property to column map
 *
 */
public class PropertyToColumnMapImpl implements PropertyToColumnMap {

    /**
     * LinkedHashMap keeps getColumns in insertion order, and reassigning a column keeps its place.
     */
    private final Map<Integer, Object> _columnPropertyMap = new LinkedHashMap<>();
    private final PropertyChangeSupport _support = new PropertyChangeSupport(this);

    public void put(int column, PropertyDescriptor pd) {
        if (this.contains(column)) {
            setProperty(column, pd);
        } else {
            _columnPropertyMap.put(column, pd);
        }
        // Fires even when setProperty changed nothing.
        this.firePropertyChanged("mappingChanged", null, null);
    }

    public void remove(int... columns) {
        boolean changed = false;
        for (int column : columns) {
            Object pdName = _columnPropertyMap.remove(column);
            // The event fires once for the whole call, and only if at least one column was
            // present; a column mapped to null counts as absent here.
            changed = changed || pdName != null;
        }
        if (changed) {
            this.firePropertyChanged("mappingChanged", null, null);
        }
    }

    @Override
    public boolean contains(int column) {
        return _columnPropertyMap.containsKey(column);
    }

    @Override
    public int[] getColumns() {
        final Integer[] integerArray = this._columnPropertyMap.keySet().toArray(new Integer[this._columnPropertyMap.size()]);
        return ArrayUtilities.toPrimitiveArray(integerArray);
    }

    public int getColumnCount() {
        return this._columnPropertyMap.size();
    }

    private void setProperty(int column, Object pd) {
        Integer updatingColumn = column;
        Object oldPd = _columnPropertyMap.get(updatingColumn);
        // When the new descriptor is already on another column, that column takes the old
        // descriptor, so the two are swapped. For example, with {2=A, 5=B}, setting column 2 to B
        // moves A to column 5, giving {2=B, 5=A}. An equal descriptor leaves the map unchanged.
        if (oldPd != pd && (oldPd == null || !oldPd.equals(pd))) {
            Integer currentColumn = getColumn(pd);
            if (currentColumn != null) {
                _columnPropertyMap.put(currentColumn, oldPd);
            }
            _columnPropertyMap.put(updatingColumn, pd);
        }
    }

    private Integer getColumn(Object pd) {
        // Returns the first column holding an equal descriptor; a null descriptor never matches.
        if (pd == null) {
            return null;
        }
        Set<Map.Entry<Integer, Object>> entrySet = _columnPropertyMap.entrySet();
        for (Map.Entry<Integer, Object> entry : entrySet) {
            if (pd.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }

    @Override
    public PropertyDescriptor getProperty(int column) {
        // An unmapped column throws here instead of returning null.
        if (!this.contains(column)) {
            throw new IllegalArgumentException("Column not mapped.");
        }
        return ((PropertyDescriptor) this._columnPropertyMap.get(column));
    }

    public void addPropertyChangeListener(PropertyChangeListener pcl) {
        this._support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl) {
        this._support.removePropertyChangeListener(pcl);
    }

    protected void firePropertyChanged(String property, Object oldValue, Object newValue) {
        this._support.firePropertyChange(property, oldValue, newValue);
    }

    @Override
    public String toString() {
        return this._columnPropertyMap.toString();
    }
}
