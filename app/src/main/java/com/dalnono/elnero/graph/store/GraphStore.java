package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;

import java.beans.PropertyChangeListener;

/**
 * @brief Any graph store should implement this, the Graph Stores registry will
 * be the main entry point. Once a graph is 'registered' this will be available
 * via forGraphID.
 *
 */
public interface GraphStore extends BatchUpdatable<Boolean> {

    /**
     * Property name that AbstractGraphStore uses for its batched event. The new value is the
     * merged GraphMods.
     */
    public static final String PROP_GRAPH_MODIFIED = "graphModified";

    boolean isInMemory();

    boolean isOpen();

    void open() throws GraphStoreException;

    void close(boolean clearCache);

    GraphDataStore getGraphDataStore();

    GraphStructureStore getGraphStructureStore();

    GraphLayoutStore getGraphLayoutStore();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

    /**
     * Does nothing unless an implementation overrides it.
     */
    default void refresh() {
    }
}
