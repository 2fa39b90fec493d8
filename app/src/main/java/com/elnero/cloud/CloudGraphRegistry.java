/*
 * Tracks which open graphs are tied to the cloud, in two maps held by a lazily created singleton.
 * One map holds cloud graphs opened directly, keyed by graph ID; the other holds local copies of
 * cloud graph versions, keyed by local graph ID. The constructor registers a listener with
 * GraphLifeCycleManager. When a graph closes, the listener drops its entries and, for a cloud
 * graph, asks the server to release the lock through CloudGraphQueryUtils.removeLock. Only
 * getDefault is synchronized; the map methods are not.
 */
package com.elnero.cloud;

import com.elnero.cloud.lock.CloudGraphQueryUtils;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.util.NormalException;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.Map;

public class CloudGraphRegistry {

    private static CloudGraphRegistry instance;

    /**
     * Keyed by the ID of the open cloud graph; isEditable reads the stored editable flag from
     * here.
     */
    private final HashMap<GraphID, CloudGraph> cloudGraphs = new HashMap<>();
    /**
     * Keyed by local graph ID; each value carries the cloud ID and version that
     * getSameVersionOfCloudGraph matches on.
     */
    private final HashMap<GraphID, CloudGraph> versionsOfCloudGraphs = new HashMap<>();

    public synchronized static CloudGraphRegistry getDefault() {
        if (instance == null) {
            instance = new CloudGraphRegistry();
        }
        return instance;
    }

    /**
     * Every instance adds its own closing listener, so an instance made directly also reacts to
     * graph closes, alongside the one from getDefault.
     */
    public CloudGraphRegistry() {
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new GraphClosingListener());
    }

    public void addCloudGraph(GraphID cloudGraphID, CloudGraph cloudGraph) {
        cloudGraphs.put(cloudGraphID, cloudGraph);
    }

    public void addVersionOfCloudGraph(GraphID elneroGraphID, CloudGraph cloudGraph) {
        versionsOfCloudGraphs.put(elneroGraphID, cloudGraph);
    }

    public void removeCloudGraph(GraphID graphID) {
        cloudGraphs.remove(graphID);
    }

    public void removeVersionOfCloudGraph(GraphID elneroGraphID) {
        versionsOfCloudGraphs.remove(elneroGraphID);
    }

    public boolean isCloudGraph(GraphID graphID) {
        return cloudGraphs.keySet().contains(graphID);
    }

    public boolean isVersionOfCloudGraph(GraphID elneroGraphID) {
        return versionsOfCloudGraphs.keySet().contains(elneroGraphID);
    }

    /**
     * A local copy of a cloud graph version can be saved back to the cloud when its version is known.
     */
    public boolean isVersionOfCloudGraphSupported(GraphID elneroGraphID) {
        CloudGraph cloudGraph = versionsOfCloudGraphs.get(elneroGraphID);
        return cloudGraph != null && cloudGraph.getVersion() != null;
    }

    /**
     * Scans the local copies in linear time and returns the local ID of the first one whose cloud
     * ID and version both match. It returns null when either argument is null or nothing matches.
     * For example, asking for cloud graph G at version "3" finds a copy stored as (G, "3") but not
     * one stored as (G, "4").
     */
    public GraphID getSameVersionOfCloudGraph(GraphID cloudGraphID, String version) {
        GraphID versionIdFound = null;
        if (cloudGraphID != null && version != null) {
            for (Map.Entry<GraphID, CloudGraph> entry : versionsOfCloudGraphs.entrySet()) {
                CloudGraph cloudGraph = entry.getValue();
                if (cloudGraphID.equals(cloudGraph.getCloudGraphId()) && version.equals(cloudGraph.getVersion())) {
                    versionIdFound = cloudGraph.getElneroGraphID();
                    break;
                }
            }
        }
        return versionIdFound;
    }

    public boolean isEditable(GraphID graphID) {
        // Returns false for an unknown ID, and also when the stored flag is false or null.
        return isCloudGraph(graphID) && Boolean.TRUE.equals(cloudGraphs.get(graphID).isEditable());
    }

    private class GraphClosingListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Both events are handled the same way. If both arrive for one graph, the first
            // removes the entry, so the second finds no cloud graph and no second unlock request
            // is sent.
            if ("graphClosing".equals(evt.getPropertyName())) {
                removeLock(evt);
            } else if ("graphClosed".equals(evt.getPropertyName())) {
                removeLock(evt);
            }
        }

        /**
         * The event's new value must be a GraphID; any other value is ignored.
         */
        private void removeLock(PropertyChangeEvent evt) {
            Object graphIDObject = evt.getNewValue();
            if (graphIDObject instanceof GraphID) {
                if (isCloudGraph((GraphID) graphIDObject)) {
                    removeCloudGraph((GraphID) graphIDObject);
                    // The registry entry is removed before the network call, so a failed unlock is
                    // only logged and the graph no longer counts as a cloud graph.
                    try {
                        CloudGraphQueryUtils.removeLock((GraphID)graphIDObject);
                    } catch (Exception ex) {
                        NormalException.logStackTrace(ex);
                    }
                }
                if (isVersionOfCloudGraph((GraphID) graphIDObject)) {
                    removeVersionOfCloudGraph((GraphID) graphIDObject);
                }
            }
        }
    }
}
