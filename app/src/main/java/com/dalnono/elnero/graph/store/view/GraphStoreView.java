package com.dalnono.elnero.graph.store.view;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.AbstractGraphStore;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.io.OutputStream;

/**
 * A graph store that shows the model GraphStore of the same GraphID in another shape; the
 * mappings translate between view and model IDs.
 */
public abstract class GraphStoreView extends AbstractGraphStore {
    private final GraphStore _model;

    public GraphStoreView(GraphID graphID) throws GraphStoreException {
        super(false);
        // The model store is fetched once from the registry and kept, so it must be registered
        // under this GraphID before the view is made.
        _model = GraphStoreRegistry.getDefault().forGraphID(graphID);
    }

    public GraphStore getModel() {
        // The model store fetched when the view was made.
        return _model;
    }

    public abstract GraphModelViewMappings getModelViewMappings();

    public abstract void syncWithModel();

    public abstract void writeCache(OutputStream os) throws GraphStoreException;
}
