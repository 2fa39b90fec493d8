/*
 * Bundles an in-memory data store, structure store and layout store for one graph ID behind the
 * AbstractGraphStore accessors. Each getter hands out the same instance every time it is called.
 */
package com.dalnono.graph.store.memory;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.AbstractGraphStore;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;

/**
 * Represents a graph where the data is stored completely in a memory cache.
 */
public class InMemoryGraphStore extends AbstractGraphStore {
    private final InMemoryGraphDataStore _dataStore;
    private final InMemoryGraphStructureStore _structureStore;
    private final InMemoryGraphLayoutStore _layoutStore;

    /**
     * Fails with IllegalArgumentException when the data store cannot find the entity or link
     * registry for the ID. The layout store takes no ID.
     */
    public InMemoryGraphStore(GraphID id) {
        super(true);
        _dataStore = new InMemoryGraphDataStore(id);
        _structureStore = new InMemoryGraphStructureStore(id);
        _layoutStore = new InMemoryGraphLayoutStore();
    }

    /**
     * Always reports open, since there is nothing to open or close for storage held in memory.
     */
    @Override
    public boolean isOpen() {
        return true;
    }

    public boolean isInMemory() {
        return true;
    }

    public GraphDataStore getGraphDataStore() {
        return _dataStore;
    }

    public GraphStructureStore getGraphStructureStore() {
        return _structureStore;
    }

    public GraphLayoutStore getGraphLayoutStore() {
        return _layoutStore;
    }
}
