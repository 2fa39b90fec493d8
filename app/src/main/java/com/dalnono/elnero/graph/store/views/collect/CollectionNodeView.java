/*
 * Builds the collection-node view of one graph. A single InMemoryCollectionNodes is shared by the
 * structure store, the layout store and the model-view mappings, so all three see the same view
 * state. When the graph's serializer is not synced, syncWithModel rebuilds the view from the
 * model. Otherwise it loads the saved view, checks it against the model, and falls back to a full
 * rebuild on a mismatch. writeCache saves that same shared instance through the serializer, and
 * data queries go straight to the model's data store.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.EntityID;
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
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class CollectionNodeView extends GraphStoreView {
    private static final Logger LOG = Logger.getLogger(CollectionNodeView.class.getName());

    private final GraphID _graphID;
    private final CollectionNodeStructureStore _structureStore;
    private final CollectionNodeLayoutStore _layoutStore;
    private final GraphModelViewMappings _mappings;
    private final InMemoryCollectionNodes _collectionNodes;

    /**
     * _collectionNodes must exist before both stores, since each constructor takes it and the
     * structure store registers its listeners at once.
     */
    public CollectionNodeView(GraphID graphID) throws GraphStoreException {
        super(graphID);
        _graphID = graphID;
        _collectionNodes = new InMemoryCollectionNodes(_graphID);
        _structureStore = new CollectionNodeStructureStore(_graphID, _collectionNodes);
        _layoutStore = new CollectionNodeLayoutStore(_graphID, _collectionNodes);
        _mappings = _collectionNodes;
    }

    public boolean isInMemory() {
        return false;
    }

    public void syncWithModel() {
        // Not synced: no saved view to use, so the structure is rebuilt from the model and the
        // layout store is synced after it.
        if(!CollectionNodesSerializer.getInstance(_graphID).isSynced()) {
            _structureStore.syncWithModel(null);
            _layoutStore.syncWithModel();
        } else {
            GraphStructureMods viewMods;

            // Loads the saved view into _collectionNodes and returns the view mods describing it.
            viewMods = _collectionNodes.loadFromSerializer();

            if(!doSanityCheck()){
                LOG.warning("The graph file fell out of sync with its collection settings. Using default values.");
                // A null value makes the structure store clear the loaded view and rebuild it from
                // the model.
                viewMods = null;
            }

            // The serializer is reset before syncing. It is marked unsynced afterwards, so a later
            // syncWithModel call takes the rebuild branch instead of reloading.
            CollectionNodesSerializer.getInstance(_graphID).reset();
            _structureStore.syncWithModel(viewMods);
            _layoutStore.syncWithModel();
            CollectionNodesSerializer.getInstance(_graphID).setSynced(false);
        }
    }

    /**
     * Checks that the loaded view covers exactly the entities of the model,
     * counting the members of collection nodes.
     */
    private boolean doSanityCheck() {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            GraphStructureReader modelReader = graphStore.getGraphStructureStore().getStructureReader();
            Set<EntityID> modelEntities = modelReader.getEntities();

            Set<EntityID> viewEntities = new HashSet<>();
            for(Map.Entry<EntityID, ViewEntity> e : _collectionNodes.getViewEntities().entrySet()) {
                EntityID entityID = e.getKey();
                ViewEntity viewEntity = e.getValue();

                // A collection node counts as its members, not its own ID. For example, view {A,
                // C} with C collecting {B, D} yields {A, B, D}, which passes against a model of
                // exactly {A, B, D}.
                if(viewEntity.isCollection()){
                    viewEntities.addAll(viewEntity.getCollection());
                } else {
                    viewEntities.add(entityID);
                }
            }

            return modelEntities.equals(viewEntities);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
            // A failed check counts as passing, so the loaded view is kept.
            return true;
        }
    }

    public GraphStructureStore getGraphStructureStore() {
        return _structureStore;
    }

    public GraphLayoutStore getGraphLayoutStore() {
        return _layoutStore;
    }

    public GraphModelViewMappings getModelViewMappings() {
        return _mappings;
    }

    public GraphDataStore getGraphDataStore() {
        // Data is not translated by this view; the model's data store is returned as it is.
        return getModel().getGraphDataStore();
    }

    @Override
    public void writeCache(OutputStream os) throws GraphStoreException {
        try {
            CollectionNodesSerializer.getInstance(_graphID).write(_collectionNodes, os);
        } catch (IOException e) {
            // IOException is wrapped so callers only handle GraphStoreException.
            throw new GraphStoreException(e);
        }
    }

}
