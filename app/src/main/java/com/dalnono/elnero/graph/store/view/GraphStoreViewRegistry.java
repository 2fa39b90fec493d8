/*
 * Finds the global view registry through Lookup on first use and caches it. Unlike the view
 * factory, it falls back to DefaultGraphStoreViewRegistry instead of throwing, so getDefault never
 * returns null.
 */
package com.dalnono.elnero.graph.store.view;

import com.dalnono.elnero.core.GraphID;

import org.openide.util.Lookup;

public abstract class GraphStoreViewRegistry {
    /**
     * getDefaultView looks up the view registered under this name.
     */
    static public final String DEFAULT_VIEW = "Main";
    
    private static GraphStoreViewRegistry _default;
    public static synchronized GraphStoreViewRegistry getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(GraphStoreViewRegistry.class);
            if(_default == null) {
                _default = new DefaultGraphStoreViewRegistry();
            }
        }
        return _default;
    }
    
    abstract public void register(String viewName, GraphID graphID, GraphStoreView view);
    abstract public GraphStoreView getDefaultView(GraphID graphID);
    abstract public GraphStoreView getView(String viewName, GraphID graphID);
}
