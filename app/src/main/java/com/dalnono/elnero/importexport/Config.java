/*
 * Describes a configuration item by its display node and sort priority.
 */
package com.dalnono.elnero.importexport;

import org.openide.nodes.Node;

public interface Config {
    Node getConfigNode(boolean selected);
    int getPriority();
}
