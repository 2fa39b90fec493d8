/*
 * Contract binding table column indexes to property descriptors, with bean-style listener
 * registration; PROP_MAPPING_CHANGED names the change event.
 */
package com.dalnono.elnero.graph.table;

import com.dalnono.elnero.typing.PropertyDescriptor;

import java.beans.PropertyChangeListener;

public interface PropertyToColumnMap{
    public static final String PROP_MAPPING_CHANGED = "mappingChanged";
    
    public abstract void put(int col, PropertyDescriptor prop);
    /**
     * Takes varargs, so one call can drop several columns.
     */
    public abstract void remove(int... columns);
    public abstract boolean contains(int col);
    public abstract int[] getColumns();
    public abstract int getColumnCount();
    public abstract PropertyDescriptor getProperty(int col);
    public abstract void addPropertyChangeListener(PropertyChangeListener pcl);
    public abstract void removePropertyChangeListener(PropertyChangeListener pcl);
}
