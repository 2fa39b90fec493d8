/*
 * Keeps one graph's entities and links in two hash maps keyed by their IDs, and logs each put and
 * remove at FINE level with the graph ID. Lookups return the stored object or null, and the two
 * bulk getters return read-only views of the live maps. No locking is done here, so callers must
 * coordinate any access from several threads.
 */
package com.dalnono.graph.store.memory.parts;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class InMemoryPartStore implements PartStore {
    private static final Logger LOG = Logger.getLogger(InMemoryPartStore.class.getName());
    /**
     * A put under an ID that is already present replaces the earlier entity, so each ID maps to at
     * most one entity.
     */
    private final Map<EntityID, ElneroEntity> _entities = new HashMap<>();
    private final Map<LinkID, ElneroLink> _links = new HashMap<>();
    /**
     * Used only as the first argument of the log messages.
     */
    private final GraphID _graphID;

    public InMemoryPartStore(GraphID graphID) {
        _graphID = graphID;
    }

    @Override
    public Map<EntityID, ElneroEntity> getEntities() {
        // This is a view, not a copy: later puts and removes show through it, but writing through
        // it throws UnsupportedOperationException.
        return Collections.unmodifiableMap(_entities);
    }

    @Override
    public Map<LinkID, ElneroLink> getLinks() {
        return Collections.unmodifiableMap(_links);
    }
    
    @Override
    public ElneroEntity getEntity(EntityID entityID){
        // Returns null when nothing is stored under the ID.
        return _entities.get(entityID);
    }
    
    @Override
    public ElneroLink getLink(LinkID linkID){
        return _links.get(linkID);
    }
    
    @Override
    public void putEntity(EntityID entityID, ElneroEntity entity){
        LOG.log(Level.FINE, "{0}: Adding entity: {1}", new Object[]{_graphID, entity});
        // The key is stored as given and is not compared with any ID inside the entity.
        _entities.put(entityID, entity);
    }
    
    @Override
    public void putLink(LinkID linkID, ElneroLink link){
        LOG.log(Level.FINE, "{0}: Adding link: {1}", new Object[]{_graphID, link});
        _links.put(linkID, link);
    }
    
    @Override
    public ElneroEntity removeEntity(EntityID entityID){
        LOG.log(Level.FINE, "{0}: Removing entity: {1}", new Object[]{_graphID, entityID});
        // Returns the removed entity, or null if the ID was absent.
        return _entities.remove(entityID);
    }
    
    @Override
    public ElneroLink removeLink(LinkID linkID){
        LOG.log(Level.FINE, "{0}: Removing link: {1}", new Object[]{_graphID, linkID});
        return _links.remove(linkID);
    }
}
