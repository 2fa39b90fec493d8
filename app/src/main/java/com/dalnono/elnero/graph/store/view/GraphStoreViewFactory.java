/*
 * Finds the GraphStoreViewFactory through the global Lookup on first use and caches it. If none is
 * registered, getDefault throws IllegalStateException and leaves the cache empty, so each later
 * call searches again until one is found.
 */
package com.dalnono.elnero.graph.store.view;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import org.openide.util.Lookup;

public abstract class GraphStoreViewFactory {
    private static GraphStoreViewFactory _instance;
    
    public static synchronized GraphStoreViewFactory getDefault() {
        if(_instance == null) {
            _instance = Lookup.getDefault().lookup(GraphStoreViewFactory.class);
            if(_instance == null) {
                throw new IllegalStateException("Factory not found.");
            }
        }
        return _instance;
    }
    
    public abstract GraphStoreView create(GraphID graphID) throws GraphStoreException;
}
