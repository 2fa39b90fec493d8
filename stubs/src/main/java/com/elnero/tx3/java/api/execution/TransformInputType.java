// Stand-in for the transform server API library (v3 JSON protocol): whether a transform runs per entity or once on the graph.
package com.elnero.tx3.java.api.execution;

public enum TransformInputType {
    ENTITY, GRAPH
}
