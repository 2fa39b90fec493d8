/*
 * Keeps one mutable record per graph in that graph's GraphUserData under a fixed key, holding the
 * graph's view cookie and a list-view flag. Putting a cookie replaces the whole record, while
 * putIsListView changes the flag of the record already stored, so it expects a put for that graph
 * first. The getters return null when nothing has been stored.
 */
package com.dalnono.elnero.ui.graph.util;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.ui.graph.GraphViewCookie;

/**
 * To store some graph view related objects, like current graph view cookie, graph list view (controls whether graph view is list view 
 * or simple graph view)
 */
public final class GraphViewStorageUtility {
    
    /**
     * A single key means each graph holds at most one record.
     */
    private static final String KEY = "GraphViewStorageKey";
    
    private GraphViewStorageUtility() {
        
    }
    
    /**
     * Defaults the list-view flag to false.
     */
    public static void putGraphViewCookie(GraphID graphID, GraphViewCookie graphViewCookie) {
        putGraphViewCookie(graphID, graphViewCookie, false);
    }

    public static void putGraphViewCookie(GraphID graphID, GraphViewCookie graphViewCookie, boolean isListView) {
        GraphViewStorage gvs = new GraphViewStorage(graphViewCookie, isListView);
        GraphUserData.forGraph(graphID).put(KEY, gvs);
    }
    
    public static void putIsListView(GraphID graphID, boolean isListView) {
        GraphViewStorage gvs = (GraphViewStorage)GraphUserData.forGraph(graphID).get(KEY);
        gvs.setIsListView(isListView);
    }
    
    public static GraphViewCookie getGraphViewCookie(GraphID graphID) {
        Object obj = GraphUserData.forGraph(graphID).get(KEY);
        return obj == null ? null : ((GraphViewStorage)obj).getGraphViewCookie();
    }
    
    /**
     * Returns a Boolean so that null can mean no record exists, as distinct from false.
     */
    public static Boolean isListView(GraphID graphID) {
        Object obj = GraphUserData.forGraph(graphID).get(KEY);
        return obj == null ? null : ((GraphViewStorage)obj).isIsListView();
    }
    
    private static class GraphViewStorage {
        /**
         * Fixed at construction, so changing the cookie means storing a new record.
         */
        private final GraphViewCookie graphViewCookie;
        private boolean isListView;

        public GraphViewStorage(GraphViewCookie graphViewCookie, boolean isListView) {
            this.graphViewCookie = graphViewCookie;
            this.isListView = isListView;
        }
        
        public GraphViewCookie getGraphViewCookie() {
            return graphViewCookie;
        }
        
        public boolean isIsListView() {
            return isListView;
        }
        
        public void setIsListView(boolean isListView) {
            this.isListView = isListView;
        }
        
    }
}
