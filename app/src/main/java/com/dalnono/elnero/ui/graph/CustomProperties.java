/*
 * Contract for supplying extra node properties for a given top node.
 */
package com.dalnono.elnero.ui.graph;

import java.util.List;

import org.openide.nodes.Node;

public interface CustomProperties
{
    List<Node.Property<?>> getProperties(Node topNode);
}
