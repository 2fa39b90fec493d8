package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import org.openide.util.Lookup;

/**
 * Creates the GraphStore of a graph and registers it in GraphStoreRegistry, so that it is
 * available via forGraphID afterwards.
 */
public abstract class GraphStoreFactory {
    /**
     * Filled by the first getDefault that finds an implementation and kept from then on; reads and
     * writes hold the class lock.
     */
    private static GraphStoreFactory _instance = null;

    /**
     * With no implementation registered, every call looks up again and throws
     * IllegalStateException.
     */
    public synchronized static GraphStoreFactory getDefault() {
        if (_instance == null) {
            _instance = Lookup.getDefault().lookup(GraphStoreFactory.class);
            if (_instance == null) {
                throw new IllegalStateException("Graph Store Factory instance not found.");
            }
        }
        return _instance;
    }

    public abstract GraphStore create(GraphID graphID, boolean inMemory) throws GraphStoreException;
}
