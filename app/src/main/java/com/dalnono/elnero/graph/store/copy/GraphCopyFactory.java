package com.dalnono.elnero.graph.store.copy;

import org.openide.util.Lookup;

/**
 * Interface for the registration of a copier implementation. Create() is called
 * every time when you need to copy graphs.
 */
public abstract class GraphCopyFactory {
    /**
     * Resolved once and cached; the synchronized getter keeps concurrent first calls from racing.
     */
    private static GraphCopyFactory _default;

    public synchronized static GraphCopyFactory getDefault(){
        if(_default == null){
            _default = Lookup.getDefault().lookup(GraphCopyFactory.class);
            // Falls back to the default factory when nothing is registered in the lookup.
            if(_default == null)
                _default = new DefaultGraphCopyFactory();
        }

        return _default;
    }

    /**
     * Called for every copy, so implementations should return a new copier each time.
     */
    public abstract GraphCopier create();
}
