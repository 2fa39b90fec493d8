/*
 * Gives access to one graph's structure through a reader and a writer, and lets
 * PropertyChangeListeners subscribe using PROP_STRUCTURE_MODIFIED as the property name.
 */
package com.dalnono.elnero.graph.store.structure;

import java.beans.PropertyChangeListener;

public interface GraphStructureStore {
    public static final String PROP_STRUCTURE_MODIFIED = "structureModified";
    GraphStructureReader getStructureReader();
    GraphStructureWriter getStructureWriter();

    void addPropertyChangeListener(PropertyChangeListener l);
    void removePropertyChangeListener(PropertyChangeListener l);
}
