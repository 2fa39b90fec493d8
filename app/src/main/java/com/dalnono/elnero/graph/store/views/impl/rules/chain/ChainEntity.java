package com.dalnono.elnero.graph.store.views.impl.rules.chain;

import com.dalnono.elnero.core.EntityID;

/**
 * An immutable description of an entity within a chain.
 *
 */
class ChainEntity {

    //the type and link counts are used when matching chains
    final EntityID _entity;
    /**
     * Counts and type are compared when matching chains; the entity id is not, so equal-shaped
     * chains of different entities can match.
     */
    final int _incomingCount;
    final int _outgoingCount;
    final String _entityType;

    ChainEntity(EntityID entity, int incomingCount, int outgoingCount, String entityType) {
        this._entity = entity;
        this._incomingCount = incomingCount;
        this._outgoingCount = outgoingCount;
        this._entityType = entityType;
    }
    
    
}
