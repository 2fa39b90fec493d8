package com.dalnono.elnero.view.customization.api;

import com.dalnono.elnero.core.GraphID;

import java.util.HashMap;
import java.util.Map;

/**
 * Holds the customizable view of each graph; a view put for a graph replaces the one put there
 * earlier.
 */
public class CustomizableViewRegistry
{
    /**
     * Created on the first getDefault call and kept for the whole process.
     */
    private static CustomizableViewRegistry _default;

    private final Map<GraphID, CustomizableView> _views = new HashMap<GraphID, CustomizableView>();

    /**
     * Synchronized so that concurrent first calls still end up sharing one registry.
     */
    public static synchronized CustomizableViewRegistry getDefault()
    {
        if (_default == null)
        {
            _default = new CustomizableViewRegistry();
        }
        return _default;
    }

    public synchronized void putView(GraphID graphID, CustomizableView view)
    {
        _views.put(graphID, view);
    }

    /**
     * Returns null when no view has been put for the graph.
     */
    public synchronized CustomizableView getView(GraphID graphID)
    {
        return _views.get(graphID);
    }
}
