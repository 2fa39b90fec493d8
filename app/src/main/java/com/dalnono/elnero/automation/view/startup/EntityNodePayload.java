/*
 * A machine-run payload of entity IDs from one graph. The matching entities are fetched from the
 * graph store on first request and cached. sync drops that cache and narrows the IDs to those that
 * still exist in the graph. If the graph is missing or closed, or the store throws, sync empties
 * them instead.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.automation.Payloads;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;

import java.util.Collection;
import java.util.Collections;
import java.util.Set;

import org.openide.util.Exceptions;

public class EntityNodePayload extends Payloads.Abstract {
    private final GraphID _graphID;
    private Collection<EntityID> _entityIDs;
    private Collection<ElneroEntity> _entities;
    
    public EntityNodePayload(GraphID graphID, Collection<EntityID> entities) {
        _graphID = graphID;
        // An unmodifiable view over the caller's collection, so the caller's later changes still
        // show through until sync replaces it.
        _entityIDs = Collections.unmodifiableCollection(entities);
    }
    
    @Override
    public int size() {
        return _entityIDs.size();
    }
    
    @Override
    public Collection<EntityID> getEntityIDs() {
        return _entityIDs;
    }

    @Override
    public Collection<ElneroEntity> getEntities() {
        // Fetched once and reused until sync clears the cache.
        if(_entities == null){
            _entities = GraphStoreHelper.getElneroEntities(_graphID, _entityIDs);
        }
        return _entities;
    }
    
    @Override
    public void sync() {
        _entities = null;
        // Starting from the empty set means a missing or closed graph, or a store error, leaves
        // the payload with no IDs and size() of 0.
        Set<EntityID> entityIDs = Collections.EMPTY_SET;
        try {
            GraphStoreRegistry registry = GraphStoreRegistry.getDefault();
            if(_graphID != null && registry.isExistingAndOpen(_graphID)){
                GraphStore graphStore = registry.forGraphID(_graphID);
                GraphStructureStore structureStore = graphStore.getGraphStructureStore();
                GraphStructureReader structureReader = structureStore.getStructureReader();
                entityIDs = structureReader.getExistingEntities(_entityIDs);
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Afterwards the IDs are an unmodifiable Set, holding only the entities the structure
        // reader found.
        _entityIDs = Collections.unmodifiableSet(entityIDs);
    }
}
