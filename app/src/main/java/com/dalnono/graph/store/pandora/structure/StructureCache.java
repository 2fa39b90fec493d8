package com.dalnono.graph.store.pandora.structure;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.cache.FifoCache;

import java.util.Set;

/**
 * Structure caches of one Pandora structure store: link ends, incoming and outgoing links per
 * entity, pin flags, and the entity count (null while unknown).
 */
class StructureCache {
    private final FifoCache<LinkID, LinkEntityIDs> _linkEntities = new FifoCache<>("Link Entities", 10000);
    private final FifoCache<EntityID, Set<LinkID>> _incomingLinks = new FifoCache<>("Incoming Links", 10000);
    private final FifoCache<EntityID, Set<LinkID>> _outgoingLinks = new FifoCache<>("Outgoing Links", 10000);
    private final FifoCache<EntityID, Boolean> _pinCache = new FifoCache<>("Pinned", 10000);
    /**
     * A null count means the count is unknown and has to be worked out again.
     */
    private Integer _entityCount;

    public FifoCache<LinkID, LinkEntityIDs> getLinkEntities() {
        return _linkEntities;
    }

    public FifoCache<EntityID, Set<LinkID>> getIncomingLinks() {
        return _incomingLinks;
    }

    public FifoCache<EntityID, Set<LinkID>> getOutgoingLinks() {
        return _outgoingLinks;
    }

    public FifoCache<EntityID, Boolean> getPinCache() {
        return _pinCache;
    }

    /**
     * The count is guarded by this object's lock. The caches above are returned as they are, with
     * no locking here.
     */
    public synchronized Integer getEntityCount() {
        return _entityCount;
    }

    public synchronized void setEntityCount(Integer entityCount) {
        _entityCount = entityCount;
    }
}
