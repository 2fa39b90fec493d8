/*
 * Tracks which graph IDs count as cloud graphs, each with a display name, in one shared lazily
 * created registry; callers add, remove and query membership by ID.
 */
package com.elnero.cloud;

import com.dalnono.elnero.core.GraphID;

import java.util.HashMap;

public class CloudGraphRegistry {
    private static CloudGraphRegistry instance;
    private final HashMap<GraphID, String> cloudGraphs = new HashMap<GraphID, String>();

    /**
     * Synchronized so concurrent first calls create only one instance.
     */
    public static synchronized CloudGraphRegistry getDefault() {
        if (instance == null) {
            instance = new CloudGraphRegistry();
        }
        return instance;
    }

    public void addCloudGraph(GraphID graphID, String name) {
        // Re-adding an existing ID replaces its stored name.
        this.cloudGraphs.put(graphID, name);
    }

    public void addCloudGraph(GraphID graphID) {
        this.addCloudGraph(graphID, "Unnamed Graph");
    }

    public void removeCloudGraph(GraphID graphID) {
        this.cloudGraphs.remove(graphID);
    }

    public boolean isCloudGraph(GraphID graphID) {
        return this.cloudGraphs.keySet().contains(graphID);
    }
}
