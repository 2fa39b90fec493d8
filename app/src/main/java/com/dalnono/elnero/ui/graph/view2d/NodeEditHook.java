package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;

import java.util.Collection;

import org.openide.util.Lookup;

/**
 * Hook told about node editing in a graph view, such as a label editor opening or closing.
 */
public abstract class NodeEditHook
{
    /**
     * Every registered hook.
     */
    public static Collection<? extends NodeEditHook> getAll() {
        // Looked up on each call, so hooks registered later are included; empty when none.
        return Lookup.getDefault().lookupAll(NodeEditHook.class);
    }

    public abstract void handle(String id, GraphID graphID);
}
