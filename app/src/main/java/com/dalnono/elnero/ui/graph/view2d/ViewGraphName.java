/*
 * Attaches a name to a graph object by storing it in a DataProviders.Singleton under the
 * "elnero.ViewGraphName" key, and reads it back either one graph at a time or as a name-to-graph
 * map. Every method is static synchronized on the class, so reads and writes of names are
 * serialized against each other.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.DataProviders;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import dalrarel.A.A.D;

public class ViewGraphName {
    private static final String VIEW_NAME_KEY = "elnero.ViewGraphName";

    private ViewGraphName() {
    }

    public static synchronized String get(GraphID graphID) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
        D graph = wrapper.getGraph();
        return ViewGraphName.get(graph);
    }

    public static synchronized String get(D viewGraph) {
        String name;
        // Whatever is stored under the key must be a DataProviders.Singleton or the cast throws; a
        // null lookup result gives a null name.
        DataProviders.Singleton dataProvider = (DataProviders.Singleton) viewGraph.B("elnero.ViewGraphName");
        name = dataProvider != null ? (String) dataProvider.get() : null;
        return name;
    }

    public static synchronized void set(D viewGraph, String name) {
        DataProviders.Singleton dataProvider = new DataProviders.Singleton(name);
        viewGraph.A("elnero.ViewGraphName", dataProvider);
    }

    public static synchronized Map<String, D> getForModelGraph(D modelGraph) {
        // Wrapping the one graph means the returned map holds at most that graph.
        Collection<D> viewGraphs = Collections.singleton(modelGraph);
        return ViewGraphName.get(viewGraphs);
    }

    public static synchronized Map<String, D> get(Collection<D> viewGraphs) {
        HashMap<String, D> viewNames = new HashMap<String, D>();
        if (viewGraphs != null) {
            for (D viewGraph : viewGraphs) {
                String viewName = ViewGraphName.get(viewGraph);
                // Unnamed graphs are skipped; if two graphs share a name, the one iterated later
                // replaces the earlier entry.
                if (viewName == null) continue;
                viewNames.put(viewName, viewGraph);
            }
        }
        return viewNames;
    }
}
