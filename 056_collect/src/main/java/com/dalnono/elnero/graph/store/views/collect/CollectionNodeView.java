/*
 * Builds a graph view in which model entities are grouped into collection nodes. One
 * InMemoryCollectionNodes instance backs the structure store, the layout store and the model-view
 * mappings, while data comes straight from the model's data store. syncWithModel either rebuilds
 * the grouping from the model or restores it from the per-graph serializer, and writeCache saves
 * it through that serializer.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.views.impl.CollectionNodesSerializer;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;

import java.io.IOException;
import java.io.OutputStream;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

/**
 * View that contains the collection nodes of a graph.
 */
public class CollectionNodeView extends GraphStoreView {
    private static final Logger LOG = Logger.getLogger(CollectionNodeView.class.getName());

    private final GraphID _graphID;
    private final CollectionNodeStructureStore _structureStore;
    private final CollectionNodeLayoutStore _layoutStore;
    private final GraphModelViewMappings _mappings;
    private final InMemoryCollectionNodes _collectionNodes;

    public CollectionNodeView(GraphID graphID) throws GraphStoreException {
        super(graphID);
        _graphID = graphID;

        // Created first because both stores are built on it; the structure store's constructor
        // also registers its listeners.
        _collectionNodes = new InMemoryCollectionNodes(_graphID);
        _structureStore = new CollectionNodeStructureStore(_graphID, _collectionNodes);
        _layoutStore = new CollectionNodeLayoutStore(_graphID, _collectionNodes);
        _mappings = _collectionNodes;
    }

    @Override
    public boolean isInMemory() {
        return false;
    }

    @Override
    public void syncWithModel() {
        // With no restored cache, the structure store replays the whole model as added entities
        // and links, then the layout store syncs.
        if (!CollectionNodesSerializer.getInstance(_graphID).isSynced()) {
            _structureStore.syncWithModel(null);
            _layoutStore.syncWithModel();
        } else {
            // The mods returned here are what the structure store fires for the restored grouping.
            GraphStructureMods loadedViewMods = _collectionNodes.loadFromSerializer();
            if (!doSanityCheck()) {
                // The graph file fell out of sync with the collection settings file.
                LOG.warning("The graph file fell out of sync with its collection settings. Using default values.");
                // Null sends the structure store down its rebuild-from-model path instead of
                // firing the loaded mods.
                loadedViewMods =  null;
            }
            // done with the old data
            CollectionNodesSerializer.getInstance(_graphID).reset();

            _structureStore.syncWithModel(loadedViewMods);
            _layoutStore.syncWithModel();

            // prep the next load
            CollectionNodesSerializer.getInstance(_graphID).setSynced(false);
        }
    }

    /**
     * Do a sanity check to make sure that the graph file and collection data file are in sync.
     *
     * @return true if the entity counts match or the check could not be done
     */
    private boolean doSanityCheck() {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            GraphStructureStore structureStore = graphStore.getGraphStructureStore();
            GraphStructureReader structureReader = structureStore.getStructureReader();
            int graphEntityCount = 0;
            // A collection counts as its member count and any other view entity as one. For
            // example, one collection of 4 plus 2 plain entities gives 6, which must equal the
            // model's entity count.
            for (ViewEntity value : _collectionNodes.getViewEntities().values()) {
                if (value.isCollection()) {
                    graphEntityCount += value.getCollection().size();
                } else {
                    graphEntityCount++;
                }
            }
            return graphEntityCount == structureReader.getEntityCount();
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Reached only when the model could not be read, so the loaded data is kept.
        return true;
    }

    @Override
    public GraphStructureStore getGraphStructureStore() {
        return _structureStore;
    }

    @Override
    public GraphLayoutStore getGraphLayoutStore() {
        return _layoutStore;
    }

    @Override
    public GraphModelViewMappings getModelViewMappings() {
        return _mappings;
    }

    @Override
    public GraphDataStore getGraphDataStore() {
        // Not wrapped, so the view shares the model's data store.
        return getModel().getGraphDataStore();
    }

    @Override
    public void writeCache(final OutputStream os) throws GraphStoreException {
        try {
            CollectionNodesSerializer.getInstance(_graphID).write(_collectionNodes, os);
        } catch (IOException ex) {
            // I/O failures reach callers as GraphStoreException, with the cause kept.
            throw new GraphStoreException(ex);
        }
    }
}
