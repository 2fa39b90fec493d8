/*
 * Keeps at most one GraphWrapper per GraphID, stored in that graph's GraphUserData under the
 * wrapper's class name. createWrapper registers the store view as "Main" in the default
 * GraphStoreViewRegistry, gets a view graph from GraphViewManager, wraps both and saves the
 * wrapper. getWrapper and exists read that same entry, so a wrapper must be created before it can
 * be fetched.
 */
package com.dalnono.elnero.graph.wrapper;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.DefaultGraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

public class ElneroGraphManager {
    private ElneroGraphManager() {
    }
    
    /**
     * Builds a DefaultGraphStoreView for the ID; a GraphStoreException from it is rethrown as
     * IllegalArgumentException with the cause kept.
     */
    public static GraphWrapper createWrapper(GraphID graphID) {
        GraphStoreView storeView = null;
        try {
            storeView = new DefaultGraphStoreView(graphID);
        } catch (GraphStoreException ex) {
            throw new IllegalArgumentException("Failed to create default graph store for graphID '" + graphID + "'", ex);
        }
        
        return createWrapper(graphID, storeView);
    }
    
    public static GraphWrapper createWrapper(GraphID graphID, GraphStoreView storeView) {
        GraphWrapper wrapper = null;
        GraphUserData ud = GraphUserData.forGraph(graphID);
        String key = GraphWrapper.class.getName();
        // A second call for the same graph throws before anything is registered, so the registry
        // entry and view graph are set up only once per wrapper.
        if((wrapper = (GraphWrapper)ud.get(key)) != null)
            throw new IllegalArgumentException("Wrapper already created for graph " + graphID);
        
        GraphStoreViewRegistry gsvr = GraphStoreViewRegistry.getDefault();
        gsvr.register("Main", graphID, storeView);
        
        SA graph = GraphViewManager.getDefault().createViewGraph(graphID);
        wrapper = new GraphWrapper(graphID, graph, storeView);
        ud.put(key, wrapper);
        return wrapper;
    }
    
    /**
     * Resolves the GraphID through GraphViewManager, so the argument must be an SA; a graph
     * without a wrapper ends in the exception from getWrapper(GraphID).
     */
    public static GraphWrapper getWrapper(D graph) {
        final GraphID graphID = GraphViewManager.getDefault().getGraphID((SA) graph);
        return getWrapper(graphID);
    }
    
    public static GraphWrapper getWrapper(GraphID graphID) {
        GraphUserData ud = GraphUserData.forGraph(graphID);
        String key = GraphWrapper.class.getName();
        GraphWrapper wrapper = (GraphWrapper)ud.get(key);
        if(wrapper == null)
            throw new IllegalArgumentException("Wrapper does not exist for graph " + graphID);
        return wrapper;
    }
    
    public static boolean exists(GraphID graphID) {
        GraphWrapper wrapper = null;
        // The false flag lets forGraph return null, which is checked here, so a graph with no user
        // data answers false.
        GraphUserData ud = GraphUserData.forGraph(graphID, false);
        if(ud != null) {
            wrapper = (GraphWrapper) ud.get(GraphWrapper.class.getName());
        }
        return wrapper != null;
    }
    
    /**
     * Any argument that is not a GraphStructureWrapper, null included, yields null.
     */
    public static D get(GraphWrapper graphWrapper) {
        if(graphWrapper instanceof GraphStructureWrapper)
            return ((GraphStructureWrapper)graphWrapper).getGraph();
        else
            return null;
    }
}
