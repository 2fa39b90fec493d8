/*
 * Cookie contract for a node tied to a graph. The node holds a graph ID, can load the graph on
 * demand and is told when the graph loads or closes.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.GraphID;

import org.openide.nodes.Node;

public interface GraphCookie extends Node.Cookie {
    public void setGraphID(GraphID graphID);
    
    public GraphID getOrLoadGraph();
    public boolean isLoaded();
    public GraphID getGraphID();
                        
    public void onGraphLoaded();
    public void onGraphClosed();
}
