/*
 * Gathers all hooks registered in the default Lookup so a caller can notify each one after a node
 * is edited.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.ElneroGraph;

import java.util.Collection;
import java.util.Collections;

import org.openide.util.Lookup;

/**
 * Hook for after a node is edited.
 */
public abstract class PostNodeEditHook
{
    public static Collection<? extends PostNodeEditHook> getAll() {
        Collection<? extends PostNodeEditHook> lookupAll = Lookup.getDefault().lookupAll(PostNodeEditHook.class);
        // A null result becomes an empty list, so callers can always iterate.
        if(lookupAll == null)
            lookupAll = Collections.EMPTY_LIST;
        return lookupAll;
    }

    public abstract void nodeEdited(Object nodeRealizer, ElneroGraph graph, ElneroEntity entity);
}
