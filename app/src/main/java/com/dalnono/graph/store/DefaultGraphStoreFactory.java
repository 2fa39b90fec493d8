package com.dalnono.graph.store;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.graph.store.memory.InMemoryGraphStore;
import com.dalnono.graph.store.pandora.PandoraGraphStore;

/**
 * Makes an in-memory store or a Pandora store for a graph and registers it.
 */
public class DefaultGraphStoreFactory extends GraphStoreFactory {

    @Override
    public GraphStore create(GraphID graphID, boolean inMemory) throws GraphStoreException {
        // The store is registered but not opened here, so callers must open it.
        GraphStore store;
        if (inMemory) {
            store = new InMemoryGraphStore(graphID);
        } else {
            try {
                // Failures of the Pandora constructor are wrapped together with the graph ID. The
                // in-memory store is created without wrapping.
                store = new PandoraGraphStore(graphID);
            } catch (Exception ex) {
                throw new GraphStoreException("Error creating graph store with id " + graphID, ex);
            }
        }
        // A store is registered only when its creation succeeded.
        GraphStoreRegistry.getDefault().register(graphID, store);
        return store;
    }
}
