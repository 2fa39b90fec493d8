package com.dalnono.elnero.graph.store.data;

import java.beans.PropertyChangeListener;

/**
 *
 * Stores entities, links, groups and data related to associating elnero
 * entities/links with a visual graph.
 *
 * @see
 * com.dalnono.elnero.graph.store.layout.GraphLayoutStore
 */
public interface GraphDataStore {

    GraphDataStoreReader getDataStoreReader();

    GraphDataStoreWriter getDataStoreWriter();

    /**
     * Property name fired to listeners when entities or links in the store change.
     */
    public static final String PROP_PARTS_CHANGED = "partsChanged";

    void addPropertyChangeListener(PropertyChangeListener l);

    void removePropertyChangeListener(PropertyChangeListener l);
}
