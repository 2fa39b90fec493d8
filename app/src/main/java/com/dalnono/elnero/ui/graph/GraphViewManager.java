/*
 * Finds the graph view manager registered in the global Lookup, or falls back to one that returns
 * its input unchanged for every view name and for the default view.
 */
package com.dalnono.elnero.ui.graph;

import org.openide.util.Lookup;

import dalrarel.A.A.D;

public abstract class GraphViewManager
{
    public static GraphViewManager getDefault()
    {
        GraphViewManager mgr = Lookup.getDefault().lookup(GraphViewManager.class);
        // Each call repeats the lookup and, when nothing is registered, creates a new fallback
        // instead of reusing a cached one.
        if(mgr == null)
        {
            mgr = new TrivialGraphViewManager();
        }
        
        return mgr;
    }
    
    public abstract D getViewGraph(D g, String viewName);
    public abstract D getDefaultViewGraph(D g);
    
    private static class TrivialGraphViewManager extends GraphViewManager
    {
        public D getViewGraph(D g, String viewName)
        {
            return g;
        }

        public D getDefaultViewGraph(D g)
        {
            return g;
        }
    }
}
