/*
 * Static access point that lazily attaches one dirty-tracking wrapper to each graph and hands it
 * back as a GraphWrapper or ElneroGraph, along with its dirty flag.
 */
package com.dalnono.elnero.graph;

import dalrarel.A.A.D;

public class ElneroGraphManager {

    public static String PROP_DIRTY = "dirty";
    
    private static final String WRAPPER_PROVIDER_KEY = "elnero.GraphWrapper";

    private ElneroGraphManager() {
    }

    public static GraphWrapper getWrapper(D graph) {
        return getWrapperImpl(graph);
    }

    /**
     * Synchronized so that two callers cannot both find no wrapper and attach different ones. The
     * key lacks the "elnero.copy." prefix, so a copied graph gets its own wrapper here.
     */
    synchronized private static DirtyTrackingGraphWrapper getWrapperImpl(D graph) {
        DataProviders.Singleton<GraphWrapper> singleton = (DataProviders.Singleton<GraphWrapper>) graph.G("elnero.GraphWrapper");
        if (singleton == null) {
            DirtyTrackingGraphWrapper wrapper = new DirtyTrackingGraphWrapper(graph);
            singleton = new DataProviders.Singleton<GraphWrapper>(wrapper);
            graph.A("elnero.GraphWrapper", singleton);
        }
        return (DirtyTrackingGraphWrapper) singleton.get();
    }

    public static boolean isDirty(D graph) {
        return getWrapperImpl(graph).isDirty();
    }

    public static void markClean(D graph) {
        getWrapperImpl(graph).markClean();
    }

    /**
     * Builds a fresh graph and returns the wrapper newly attached to it.
     */
    public static GraphWrapper createWrapper() {
        return getWrapper(new D());
    }

    public static ElneroGraph createGraph() {
        return createWrapper();
    }

    public static ElneroGraph get(D graph) {
        return getWrapper(graph);
    }
}
