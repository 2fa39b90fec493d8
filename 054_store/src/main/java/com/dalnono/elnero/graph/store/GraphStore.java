package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;

import java.beans.PropertyChangeListener;

/**
 * Graph stores provide storage for graphs, made up of a data store, a structure store and a layout store.
 */
public interface GraphStore extends BatchUpdatable<Boolean> {
    /**
     * Property name for graph-modified change events; listeners should match on this exact string,
     * so renaming it silently breaks every listener that filters on it.
     */
    public final static String PROP_GRAPH_MODIFIED = "graphModified";
    
    /**
     * Returns true if this graph store is in memory.
     * @return true if the graph store is in memory
     */
    boolean isInMemory();

    /**
     * Return true if the store is open. 
     * @return true if the store is open
     */
    boolean isOpen();
    
    /**
     * Open the graph store. 
     * @throws GraphStoreException if there is a problem opening the graph store.
     */
    void open() throws GraphStoreException;
    
    /**
     * Close the graph store.
     * @param force whether or not the store should be force closed
     */
    void close(boolean force);

    /**
     * Get the data store part of the graph store.
     * @return the data store
     */
    GraphDataStore getGraphDataStore();

    /**
     * Get the structure store part of the graph store.
     * @return the structure store
     */
    GraphStructureStore getGraphStructureStore();

    /**
     * Get the layout store part of the graph store.
     * @return the layout store
     */
    GraphLayoutStore getGraphLayoutStore();

    /**
     * Listeners registered here receive change events such as PROP_GRAPH_MODIFIED. Remove with the
     * same instance to stop notifications.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
}
