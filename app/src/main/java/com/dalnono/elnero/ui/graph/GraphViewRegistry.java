/*
 * Attaches a GraphView to a graph object and reads it back. set passes the view, wrapped in a
 * DataProviders.Singleton, to the graph under GRAPH_VIEW_KEY, and get asks the graph for that key
 * and unwraps it. The GraphID overload first resolves the graph through ElneroGraphManager's
 * wrapper.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.DataProviders;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import dalrarel.A.A.D;

public abstract class GraphViewRegistry {

    private static final String GRAPH_VIEW_KEY = "elnero.GraphView";

    public synchronized static GraphView get(GraphID graphID) {
        D graph = ElneroGraphManager.getWrapper(graphID).getGraph();
        return get(graph);
    }
    
    public synchronized static GraphView get(D viewGraph) {
        DataProviders.Singleton dataProvider = (DataProviders.Singleton) viewGraph.B(GRAPH_VIEW_KEY);
        // Null when the graph returns nothing for the key, for example before set has been called
        // on it.
        return (dataProvider != null) ? (GraphView) dataProvider.get() : null;
    }
    
    public synchronized static void set(D viewGraph, GraphView graphView) {
        DataProviders.Singleton dataProvider = new DataProviders.Singleton(graphView);
        viewGraph.A(GRAPH_VIEW_KEY, dataProvider);
    }
}
