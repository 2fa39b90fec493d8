/*
 * Abstract factory for new graphs, found through the NetBeans Lookup and cached as a process-wide
 * instance.
 */
package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import org.openide.util.Lookup;

public abstract class GraphFactory {
    private static GraphFactory _instance = null;

    /**
     * The first successful lookup is kept. If no implementation is registered it throws, and the
     * next call tries the lookup again.
     */
    public synchronized static GraphFactory getDefault() {
        if (_instance == null) {
            _instance = Lookup.getDefault().lookup(GraphFactory.class);
            if (_instance == null) {
                throw new IllegalStateException("Graph Factory instance not found.");
            }
        }
        return _instance;
    }

    public GraphID createInvisibleInMemoryGraph() throws GraphStoreException{
        // The arguments are inMemory then invisible, and both are true.
        return createGraph(true,true);
    }
    
    public abstract GraphID createGraph(boolean inMemory, boolean invisible) throws GraphStoreException;
    
    public abstract void createGraph(GraphID graphID, boolean inMemory, boolean invisible) throws GraphStoreException;
    
}
