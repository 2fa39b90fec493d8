/*
 * Copies all or part of a graph into another graph. Every copying overload ends in
 * copy(GraphCopyContext), targeting either a destination the caller gives or a new graph created
 * here and returned. The context carries source, destination, optional entity and link sets, and a
 * withLinks flag; null sets are passed through unchanged.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphFactory;
import com.dalnono.elnero.graph.store.copy.GraphCopier;
import com.dalnono.elnero.graph.store.copy.GraphCopyContext;
import com.dalnono.elnero.graph.store.copy.GraphCopyFactory;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.util.SlownessDetector;

import java.util.Set;

/**
 * Helper to copy graphs
 *
 */
public class GraphCopyHelper {

    private GraphCopyHelper() {
    }

    public static void copy(GraphID srcGraphID, GraphID destGraphID) throws GraphStoreException {
        // Whole-graph copy: the entity and link sets are null and withLinks is true.
        GraphCopyContext copyCtx = createCopyContext2(srcGraphID, destGraphID, null, null, true);
        copy(copyCtx);
    }

    public static GraphID copy(GraphID srcGraphID) throws GraphStoreException {
        // Defaults to an in-memory destination.
        return copy(srcGraphID, true);
    }

    public static GraphID copy(GraphID srcGraphID, boolean inMemory) throws GraphStoreException {
        return copy(srcGraphID, null, true, inMemory);
    }

    public static void copy(GraphID srcGraphID, Set<EntityID> entities, GraphID destGraphID) throws GraphStoreException {
        GraphCopyContext copyCtx = createCopyContext2(srcGraphID, destGraphID, entities, null, true);
        copy(copyCtx);
    }

    public static GraphID copy(GraphID srcGraphID, Set<EntityID> entities, boolean withLinks, boolean inMemory) throws GraphStoreException {
        return copy(srcGraphID, entities, null, withLinks, inMemory);
    }

    public static GraphID copy(GraphID srcGraphID, Set<EntityID> entities, Set<LinkID> links) throws GraphStoreException {
        // Passes withLinks as false and uses an in-memory destination.
        return copy(srcGraphID, entities, links, false, true);
    }

    public static GraphID copy(GraphID srcGraphID, Set<EntityID> entities, Set<LinkID> links, boolean withLinks, boolean inMemory) throws GraphStoreException {
        // The destination graph is created before copying, so if the copy throws, the new graph's
        // ID is not returned to the caller.
        GraphID destGraphID = createDestGraph(inMemory);
        GraphCopyContext copyCtx = createCopyContext2(srcGraphID, destGraphID, entities, links, withLinks);
        copy(copyCtx);
        return destGraphID;
    }

    public static void copy(GraphCopyContext copyCtx) throws GraphStoreException {
        try {
            // Slowness detection is switched off for the copy and set back to enabled in finally,
            // even when the copy throws.
            SlownessDetector.setEnabled(false);

            GraphCopier graphCopier = GraphCopyFactory.getDefault().create();
            graphCopier.copy(copyCtx);
        } finally {
            SlownessDetector.setEnabled(true);
        }
    }

    private static GraphID createDestGraph(boolean inMemory) throws GraphStoreException {
        // Passes inMemory and true to the graph factory.
        return GraphFactory.getDefault().createGraph(inMemory, true);
    }

    private static GraphCopyContext createCopyContext2(GraphID srcGraphID, GraphID destGraphID, Set<EntityID> entities, Set<LinkID> links, boolean withLinks) throws GraphStoreException {
        return new GraphCopyContext(srcGraphID, destGraphID, entities, links, withLinks);
    }
}
