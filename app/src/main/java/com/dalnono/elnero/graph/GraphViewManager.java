package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.GraphID;

import org.openide.util.Lookup;

import dalrarel.A.J.SA;

public abstract class GraphViewManager {
    private static GraphViewManager _registry;

    /**
     * Unlike the other registries there is no fallback; this throws IllegalStateException until an
     * implementation is registered.
     */
    public static synchronized GraphViewManager getDefault() {
        if (_registry == null) {
            _registry = Lookup.getDefault().lookup(GraphViewManager.class);
            if (_registry == null) {
                throw new IllegalStateException("Graph View Manager not found.");
            }
        }

        return _registry;
    }

    public abstract SA createViewGraph(GraphID graphID);
    public abstract SA getViewGraph(GraphID graphID);
    public abstract GraphID getGraphID(SA viewGraph);
}
