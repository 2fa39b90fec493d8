package com.dalnono.elnero.graph.external.api;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.ElneroGraphSnippet;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.merging.GraphMergeStrategy;

import java.util.List;

import org.openide.util.Lookup;

/**
 * What other programs may do with the open graphs: list them, read one, create one and merge a
 * snippet into one. The implementation is found in the default Lookup.
 */
public abstract class GraphXEntryPoint {
    public static GraphXEntryPoint getDefault() {
        // Looked up again on every call, and null when no implementation is registered; nothing is
        // cached or thrown here.
        return Lookup.getDefault().lookup(GraphXEntryPoint.class);
    }

    public abstract List<GraphXDescriptor> getGraphs() throws GraphXException;

    /**
     * id is a GraphX id, as given by getGraphs or newGraph.
     */
    public abstract GraphID getGraphID(int id, boolean clone) throws GraphXException;

    public abstract GraphXNewGraphResult newGraph(String name) throws GraphXException;

    /**
     * The result maps each entity and link of the snippet to the one it became in graph id.
     */
    public abstract GraphXUpdateResult update(int id, ElneroGraphSnippet graph, GraphMatchStrategy matchStrat, GraphMergeStrategy mergeStrat) throws GraphXException;
}
