/*
 * Holds one node of type T, fixed at construction and returned by getNode.
 */
package com.dalnono.elnero.ui.graph.nodes;

import org.openide.nodes.Node;

public class NodeConverterKey<T extends Node> {
    private final T _node;

    public NodeConverterKey(T node) {
        _node = node;
    }

    public T getNode() {
        return _node;
    }
}
