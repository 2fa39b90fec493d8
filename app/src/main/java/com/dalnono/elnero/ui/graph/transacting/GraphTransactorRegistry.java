/*
 * Hands out one transactor per graph. The registry is a lazily created singleton that prefers a
 * Lookup-registered instance, and it caches each graph's transactor in that graph's user data,
 * keyed by the GraphTransactor class name.
 */
package com.dalnono.elnero.ui.graph.transacting;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;

import org.openide.util.Lookup;

public class GraphTransactorRegistry {
    private static GraphTransactorRegistry _default;
    
    public static synchronized GraphTransactorRegistry getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(GraphTransactorRegistry.class);
            if(_default == null)
                _default = new GraphTransactorRegistry();
        }
        
        return _default;
    }
    
    /**
     * Synchronized so that two callers for the same graph cannot each create and store their own
     * transactor; the first call for a graph creates a GraphTransactorImpl.
     */
    public synchronized GraphTransactor get(GraphID graphID){
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = GraphTransactor.class.getName();
        GraphTransactor transactor = (GraphTransactor) gud.get(key);
        if(transactor == null){
            transactor = new GraphTransactorImpl(graphID);
            gud.put(key, transactor);
        }
        
        return transactor;
    }
}
