/*
 * Keeps one mutable string-keyed map per graph ID in a static registry and creates it on first
 * request. When the class is initialized, it registers a listener for PROP_GRAPH_CLOSED. On each
 * such event, that listener removes and empties the graph's map on the event thread and records
 * the graph's ID value.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.Version;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

public class GraphUserData extends HashMap<String, Object> {
    private static final Map<GraphID, GraphUserData> GRAPH_USER_DATAS = new HashMap<GraphID, GraphUserData>();
    /**
     * Nothing in this class removes entries, so it grows by one entry per close event.
     */
    private static final List<Long> CLOSED_GRAPHS = new ArrayList<Long>();
    
    static {
        // Registered on the class's first use, so graphs closed before that are not cleaned up
        // here.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if(GraphLifeCycleManager.PROP_GRAPH_CLOSED.equals(evt.getPropertyName())) {
                    final GraphID graphID = (GraphID)evt.getNewValue();
                    // Removal runs in a later event-thread task, so a forGraph call made in
                    // between still gets the old map.
                    SwingUtilities.invokeLater(new Runnable() {
                        public void run() {
                            GraphUserData.remove(graphID);
                        }
                    });
                }
            }
        });
    }

    private GraphUserData(){
    }
    
    public static synchronized GraphUserData forGraph(GraphID graphID){
        return forGraph(graphID, true);
    }
    
    /**
     * With create false, a graph without data yields null instead of a new map.
     */
    public static synchronized GraphUserData forGraph(GraphID graphID, boolean create){
        GraphUserData gud = GRAPH_USER_DATAS.get(graphID);
        
        if(gud == null && create) {
            checkGraphClosed(graphID);
            gud = new GraphUserData();
            GRAPH_USER_DATAS.put(graphID, gud);
        }
        
        return gud;
    }
    
    public static synchronized Map<GraphID, GraphUserData> getAll() {
        // A copy of the registry, so callers can iterate while graphs come and go; the maps inside
        // it are shared.
        return new HashMap<GraphID, GraphUserData>(GRAPH_USER_DATAS);
    }
    
    private static synchronized void remove(GraphID graphID) {
        GraphUserData gud = GRAPH_USER_DATAS.remove(graphID);
        if(gud != null) {
            gud.clear();
        }
        CLOSED_GRAPHS.add(graphID.getValue());
    }  
    
    private static void checkGraphClosed(GraphID graphID) throws IllegalStateException {
        if(Version.getCurrent().isDevBuild()) {
            try {
                for (Long closedGraph : CLOSED_GRAPHS) {
                    if(graphID.getValue() == closedGraph) {
                    }
                }
            } catch (IllegalStateException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
}
