/*
 * A view over one graph that forwards its data, structure and layout stores, and its in-memory
 * flag, to the model returned by getModel. Its only state of its own is a model-view mapping,
 * built once at construction from the model's structure reader.
 */
package com.dalnono.elnero.graph.store.view;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;

import java.io.OutputStream;

public class DefaultGraphStoreView extends GraphStoreView {
    private final GraphModelViewMappings _mappings;

    public DefaultGraphStoreView(GraphID graphID) throws GraphStoreException {
        super(graphID);
        // The model is looked up in GraphStoreRegistry by graph ID. The structure reader obtained
        // here is kept by the mapping for the whole life of the view.
        GraphStore model = GraphStoreRegistry.getDefault().forGraphID(graphID);
        _mappings = new DefaultGraphModelViewMappings(model.getGraphStructureStore().getStructureReader());
    }
    
    @Override
    public boolean isInMemory() {
        // Each delegating getter calls getModel on every call, so it returns whatever the model
        // holds at that time rather than a cached store.
        return getModel().isInMemory();
    }

    @Override
    public GraphDataStore getGraphDataStore() {
        return getModel().getGraphDataStore();
    }

    @Override
    public GraphStructureStore getGraphStructureStore() {
        return getModel().getGraphStructureStore();
    }

    @Override
    public GraphLayoutStore getGraphLayoutStore() {
        return getModel().getGraphLayoutStore();
    }

    @Override
    public GraphModelViewMappings getModelViewMappings() {
        return _mappings;
    }
    
     @Override
    public void syncWithModel() {

    }

    @Override
    public void writeCache(OutputStream os) throws GraphStoreException {
        
    }
}
