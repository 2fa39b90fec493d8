/*
 * Process-wide registry, found through the NetBeans Lookup, that maps each GraphID to its
 * GraphStore.
 */
package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import org.openide.util.Lookup;

/**
 * @brief Main GraphStore instance, should be used to retrieve the Graph Stores
 * associated with a graph.
 *
 */
public abstract class GraphStoreRegistry {

    private static GraphStoreRegistry _instance = null;

    /**
     * Caches the first implementation found. While none is registered, every call throws
     * IllegalStateException and retries the lookup.
     */
    public synchronized static GraphStoreRegistry getDefault() {
        if (_instance == null) {
            _instance = Lookup.getDefault().lookup(GraphStoreRegistry.class);
            if (_instance == null) {
                throw new IllegalStateException("Graph Store Registry instance not found.");
            }
        }
        return _instance;
    }

    public abstract void register(GraphID graphID, GraphStore graph) throws GraphStoreException;

    /**
     * Declared to throw GraphStoreException, so callers such as GraphStoreStats must handle a
     * failed lookup.
     */
    public abstract GraphStore forGraphID(GraphID graphID) throws GraphStoreException;

    public abstract boolean isExistingAndOpen(GraphID graphID) throws GraphStoreException;

    public abstract void closeAll();
}
