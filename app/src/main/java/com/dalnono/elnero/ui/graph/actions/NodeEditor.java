/*
 * Abstract entry point for editing an entity or a link of a graph. getDefault fetches the first
 * implementation in the global Lookup on its first call, caches it and throws
 * IllegalStateException when none is registered.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;

import org.openide.util.Lookup;

/**
 * Node editor
 *
 */
public abstract class NodeEditor {
    private static NodeEditor _default;
    
    public static synchronized NodeEditor getDefault() {
        // Synchronized, so concurrent first calls perform only one lookup.
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(NodeEditor.class);
            if(_default == null)
            {
                throw new IllegalStateException("Node editor not found.");
            }
        }
        return _default;
    }
    
    public abstract boolean edit(GraphID graphID, EntityID entityID);
    
    public abstract boolean edit(GraphID graphID, EntityID entityID, boolean isNew);

    public abstract boolean edit(GraphID graphID, LinkID linkID);
}
