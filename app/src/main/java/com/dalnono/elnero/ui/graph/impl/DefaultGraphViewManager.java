/*
 * Keeps one SA per GraphID by storing it in that graph's GraphUserData under the SA class name. It
 * finds the GraphID for a given SA by scanning every GraphUserData. All three methods synchronize
 * on the manager.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.GraphViewManager;

import java.util.Map;

import dalrarel.A.J.SA;

/**
 * Manages references between view graphs and their associated
 * GraphID via the GraphUserData.
 *
 */
public class DefaultGraphViewManager extends GraphViewManager {

    /**
     * Creating a second SA for the same GraphID throws IllegalStateException; getViewGraph fetches
     * an existing one.
     */
    public synchronized SA createViewGraph(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = SA.class.getName();
        SA graph = (SA) gud.get(key);
        if (graph != null) {
            throw new IllegalStateException("View graph already created");
        }

        graph = new SA();
        gud.put(key, graph);

        return graph;
    }

    @Override
    public synchronized SA getViewGraph(GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = SA.class.getName();
        return (SA) gud.get(key);
    }

    @Override
    public synchronized GraphID getGraphID(SA graph) {
        String key = SA.class.getName();

        Map<GraphID, GraphUserData> allGUD = GraphUserData.getAll();
        // This is a linear scan over all graphs; a null argument, or an SA stored for no graph,
        // returns null.
        for (Map.Entry<GraphID, GraphUserData> entry : allGUD.entrySet()) {
            GraphUserData gud = entry.getValue();
            SA viewGraph = (SA) gud.get(key);
            if (graph != null && graph.equals(viewGraph)) {
                return entry.getKey();
            }
        }

        return null;
    }
}
