package com.dalnono.elnero.graph.metadata;

import com.dalnono.elnero.core.GraphID;

import org.openide.util.Lookup;

/**
 * Gets and sets the metadata of a graph.
 */
public abstract class GraphMetadataManager {
    /**
     * Set only after a lookup finds an implementation, and read and written under the class lock
     * in getDefault.
     */
    private static GraphMetadataManager _default;

    /**
     * Looked up once and cached. If no implementation is registered, this throws every time.
     */
    public static synchronized GraphMetadataManager getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(GraphMetadataManager.class);
            if (_default == null) {
                throw new IllegalStateException("Graph Metadata Manager not found.");
            }
        }
        return _default;
    }

    public abstract GraphMetadata get(GraphID graphID);

    public abstract void set(GraphID graphID, GraphMetadata metadata);
}
