/*
 * Maps a graph object to its GraphID by asking the default GraphViewManager; the D overload casts
 * to SA first, so any other D type throws ClassCastException.
 */
package com.dalnono.elnero.graph.wrapper;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphViewManager;

import dalrarel.A.A.D;
import dalrarel.A.J.SA;

public class GraphIDProvider
{
    private GraphIDProvider()
    {
    }
    
    public static GraphID forGraph(SA graph)
    {
        return GraphViewManager.getDefault().getGraphID(graph);
    }

    public static GraphID forGraph(D graph)
    {
        return GraphViewManager.getDefault().getGraphID((SA) graph);
    }
}
