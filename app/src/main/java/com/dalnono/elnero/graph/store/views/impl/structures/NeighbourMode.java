package com.dalnono.elnero.graph.store.views.impl.structures;

/**
 * Which neighbours of an entity to look up: the parents through its incoming links or the
 * children through its outgoing links.
 */
public enum NeighbourMode {
    /**
     * PARENTS goes with incoming links and CHILDREN with outgoing ones.
     */
    PARENTS,
    CHILDREN
}
