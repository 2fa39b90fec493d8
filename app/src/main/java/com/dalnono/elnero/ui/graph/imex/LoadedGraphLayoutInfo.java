/*
 * Attaches a map made by the graph under one fixed key, so layout data can be created, fetched and
 * removed; every method locks on the class.
 */
package com.dalnono.elnero.ui.graph.imex;

import dalrarel.A.A.D;
import dalrarel.A.A.I;

public class LoadedGraphLayoutInfo
{
    public static final String LAYOUT_INFO_KEY = "elnero.loaded.layout";
    
    public static synchronized I createForGraph(D graph)
    {
        I layout = graph.createNodeMap();
        graph.addDataProvider(LAYOUT_INFO_KEY, layout);
        return layout;
    }
    
    public static synchronized I getForGraph(D graph)
    {
        return (I)graph.getDataProvider(LAYOUT_INFO_KEY);
    }
    
    public static synchronized void removeFromGraph(D graph)
    {
        graph.removeDataProvider(LAYOUT_INFO_KEY);
    }    
}
