/*
 * Hands out one EntityRealizerInflater per graph, stored in that graph's GraphUserData under the
 * inflater's class name, so every caller for the same GraphID shares one cache.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphUserData;

import org.openide.util.Lookup;

public class EntityRealizerInflaterRegistry
{
    private static EntityRealizerInflaterRegistry _default;
    
    /**
     * An instance registered in the global Lookup takes precedence. Otherwise a plain instance is
     * created once and kept.
     */
    public static synchronized EntityRealizerInflaterRegistry getDefault()
    {
        if(_default == null)
        {
            _default = Lookup.getDefault().lookup(EntityRealizerInflaterRegistry.class);
            if(_default == null)
                _default = new EntityRealizerInflaterRegistry();
        }
        return _default;
    }
    
    /**
     * Synchronized, so two threads asking for the same new graph cannot both construct an inflater
     * and attach its listeners twice.
     */
    public synchronized EntityRealizerInflater getOrCreateInflater(GraphID graphID)
    {
        GraphUserData gud = GraphUserData.forGraph(graphID);
        String key = EntityRealizerInflater.class.getName();
        EntityRealizerInflater inflater = (EntityRealizerInflater) gud.get(key);
        if(inflater == null)
        {
            inflater = new EntityRealizerInflater(graphID);
            gud.put(key, inflater);
        }
        return inflater;
    }
}
