package com.dalnono.elnero.graph.store.views.impl.structures;

/**
 * The direction in which links are followed from an entity.
 */
public enum LinkDirection {
    /**
     * INCOMING follows links that end at the entity, OUTGOING those that start there.
     */
    INCOMING,
    OUTGOING
}
