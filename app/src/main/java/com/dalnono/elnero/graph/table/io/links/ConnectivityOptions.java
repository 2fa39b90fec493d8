package com.dalnono.elnero.graph.table.io.links;

/**
 * Only TREE, FULLY_MESHED, SEQUENTIAL and SEQUENTIAL_TREE produce links in LinkConnector; MANUAL
 * leaves the graph with no links.
 */
public enum ConnectivityOptions {
    SEQUENTIAL, 
    TREE, 
    
    /**
     * Creates n x (n-1) links
     */
    FULLY_MESHED,
    
    MANUAL,
    
    /**
     * Creates n x (n-1)/2 links
     */
    SEQUENTIAL_TREE
}
