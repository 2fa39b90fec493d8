/*
 * Base for commands bound to one graph, identified by the GraphID given at construction.
 */
package com.dalnono.elnero.graph.undo;

import com.dalnono.elnero.core.GraphID;

public abstract class GraphCommand extends Command {
    private final GraphID _graphID;

    public GraphCommand(GraphID graphID) {
        _graphID = graphID;
    }
    
    public GraphID getGraphID() {
        return _graphID;
    }
}
