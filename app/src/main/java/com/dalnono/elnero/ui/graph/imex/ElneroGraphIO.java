/*
 * Loads a graph from a stream. The entity, link and icon registries are first associated with the
 * graph id, then a graph store is created and opened for it. Only after that does StaxGraphReader
 * parse the stream, using the given entity factory.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.entity.api.EntityFactory;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreFactory;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.imgfactoryapi.IconRegistry;

import java.io.IOException;
import java.io.InputStream;

public class ElneroGraphIO {
    private ElneroGraphIO() {
    }
    
    public static void read(final GraphID graphID, InputStream stream, EntityFactory entityFactory, EntityRegistry entityRegistry, LinkRegistry linkRegistry, IconRegistry imageRegistry) throws IOException {
        EntityRegistry.associate(graphID, entityRegistry);
        LinkRegistry.associate(graphID, linkRegistry);
        IconRegistry.associate(graphID, imageRegistry);
        final GraphStore graphStore;
        try {
            graphStore = GraphStoreFactory.getDefault().create(graphID, false);
            graphStore.open();
        } catch (GraphStoreException ex) {
            // Store failures surface as an IOException whose cause is the GraphStoreException,
            // before any of the stream is read.
            throw new IOException(ex);
        }

        StaxGraphReader gio = new StaxGraphReader(graphID, entityFactory);
        gio.read(stream);
    }
}
