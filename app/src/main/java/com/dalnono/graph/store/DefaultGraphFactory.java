package com.dalnono.graph.store;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;

/**
 * Creates a graph: ties it to the default entity, link and icon registries, then creates and
 * opens its store. Nothing is shown, so visible and invisible graphs are made the same way.
 */
public class DefaultGraphFactory extends GraphFactory {

    @Override
    public GraphID createGraph(boolean inMemory, boolean invisible) throws GraphStoreException {
        GraphID graphID = GraphID.create();
        // The new ID is returned only after the graph's store has been created and opened.
        createGraph(graphID, inMemory, invisible);
        return graphID;
    }

    @Override
    public void createGraph(GraphID graphID, boolean inMemory, boolean invisible) throws GraphStoreException {
        // The registries are associated before the store is created and opened. If create or open
        // throws, these associations stay in place.
        EntityRegistry.associate(graphID, EntityRegistry.getDefault());
        LinkRegistry.associate(graphID, LinkRegistry.getDefault());
        IconRegistry.associate(graphID, IconRegistry.getDefault());
        GraphStoreFactory.getDefault().create(graphID, inMemory).open();
    }
}
