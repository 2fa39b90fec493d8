package com.dalnono.elnero.transform.descriptor;

/**
 * What a transform takes as input: selected entities or the whole graph.
 */
public enum TransformInputType {
    ENTITY, GRAPH;

    /**
     * Null, empty or unknown names give ENTITY.
     */
    public static TransformInputType get(String name) {
        // Case is ignored, so "graph" and "Graph" both give GRAPH.
        return GRAPH.name().equalsIgnoreCase(name) ? GRAPH : ENTITY;
    }
}
