/*
 * Event whose source is the graph wrapper that raised it; it holds one node and resolves it to an
 * entity through that wrapper only when asked.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.ElneroEntity;

import java.util.EventObject;

import dalrarel.A.A.Y;

public class ElneroGraphEvent extends EventObject {
    private Y _node;
    
    ElneroGraphEvent(GraphWrapper source, Y node)
    {
        super(source);
        _node = node;
    }

    GraphWrapper getWrapper()
    {
        return (GraphWrapper)getSource();
    }
    
    public ElneroEntity getEntity(){
        return getWrapper().entity(_node);
    }
    
    /**
     * Returns the same source object as getWrapper, typed as an ElneroGraph.
     */
    public ElneroGraph getGraph(){
        return (ElneroGraph)getSource();
    }
}
