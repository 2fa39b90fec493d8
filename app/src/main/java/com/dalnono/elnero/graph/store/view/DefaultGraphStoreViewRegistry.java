/*
 * Keeps, for each graph, a map from view name to GraphStoreView inside that graph's GraphUserData,
 * stored under the GraphStoreViewRegistry class name. register creates the map on first use and
 * rejects duplicate names. getView and getDefaultView throw when a name is absent, so a view must
 * be registered before it is fetched.
 */
package com.dalnono.elnero.graph.store.view;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class DefaultGraphStoreViewRegistry extends GraphStoreViewRegistry {
    private static final Logger LOG = Logger.getLogger(DefaultGraphStoreViewRegistry.class.getName());

    @Override
    public void register(String viewName, GraphID graphID, GraphStoreView view) {
        LOG.log(Level.FINE, "Registering: {0}->{1}", new Object[]{viewName, graphID});
        GraphUserData gud = GraphUserData.forGraph(graphID);
        // The key is the abstract base class name, not this subclass name, so register and getView
        // always agree on the same stored map for a graph.
        String key = GraphStoreViewRegistry.class.getName();
        Map<String, GraphStoreView> viewsByName = (Map<String, GraphStoreView>) gud.get(key);
        if (viewsByName == null) {
            viewsByName = new HashMap<>();
            gud.put(key, viewsByName);
        } else if (viewsByName.containsKey(viewName)) {
            throw new IllegalArgumentException("View '" + viewName + "' already exists for graph " + graphID);
        }

        viewsByName.put(viewName, view);
    }

    @Override
    public GraphStoreView getDefaultView(GraphID graphID) {
        return getView(DEFAULT_VIEW, graphID);
    }

    @Override
    public GraphStoreView getView(String viewName, GraphID graphID) {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = GraphStoreViewRegistry.class.getName();
        Map<String, GraphStoreView> viewsByName = (Map<String, GraphStoreView>) gud.get(key);
        // A missing name throws instead of returning null. When no map exists yet, the message
        // shows null as the views found.
        if (viewsByName == null || !viewsByName.containsKey(viewName)) {
            throw new IllegalArgumentException("View '" + viewName + "' does not exist for graph " + graphID + ". Found view '" + viewsByName + "'.");
        }
        return viewsByName.get(viewName);
    }
}
