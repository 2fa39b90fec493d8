package com.dalnono.elnero.graph.store.copy;

import com.dalnono.elnero.graph.store.data.GraphStoreException;

/**
 * Interface for graph copying operations.
 */
public interface GraphCopier {
    /**
     * Copies the entities and links named by the context from its source graph to its destination
     * graph.
     */
    void copy(GraphCopyContext context) throws GraphStoreException;
}
