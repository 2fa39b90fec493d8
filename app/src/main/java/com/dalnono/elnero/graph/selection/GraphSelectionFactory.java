/*
 * Resolves the single GraphSelectionFactory implementation from the global Lookup on first use and
 * caches it in a static field. GraphSelection.forGraph calls create with a graph ID to build each
 * graph's selection.
 */
package com.dalnono.elnero.graph.selection;

import com.dalnono.elnero.core.GraphID;

import org.openide.util.Lookup;

public abstract class GraphSelectionFactory {
    private static GraphSelectionFactory _default;
    
    public static synchronized GraphSelectionFactory getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(GraphSelectionFactory.class);
            if(_default == null){
                // The exception leaves _default null, so every later call repeats the lookup
                // instead of caching the failure.
                throw new IllegalStateException("Graph Selection Factory not found");
            }
        }
        
        return _default;
    }
    
    public abstract GraphSelection create(GraphID graphID);
}
