package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;

import java.util.Map;
import java.util.Set;

/**
 * Entity cache for the bulk query and general use. 
 * Doesn't do any locking - so it's assumed that the client has locking. 
 * 
 * 
 */
public class BulkQueryEntityCache {
    /**
     * Filled once at construction; later graph changes are not reflected.
     */
    private final Map<EntityID, ElneroEntity> _entities;
    
    public BulkQueryEntityCache(GraphID graphID, Set<EntityID> entityIDs) {
        _entities = GraphStoreHelper.getEntities(graphID, entityIDs);
    } 
    
    /**
     * Null for IDs not loaded at construction.
     */
    public ElneroEntity getEntity(EntityID entityID) {
        return _entities.get(entityID);
    }
}
