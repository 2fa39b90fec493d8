/*
 * Wraps another node as a FilterNode, makes getOriginal public and returns the wrapped node's
 * string from toString.
 */
package com.dalnono.elnero.ui.graph.nodes;

import org.openide.nodes.FilterNode;
import org.openide.nodes.Node;

public class GraphFilterNode extends FilterNode {

    public GraphFilterNode(Node original) {
        super(original);
    }

    @Override
    public Node getOriginal() {
        return super.getOriginal();
    }

    @Override
    public String toString() {
        return getOriginal().toString();
    }
}
