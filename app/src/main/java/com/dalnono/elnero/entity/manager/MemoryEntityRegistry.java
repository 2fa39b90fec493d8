/*
 * Keeps entity specs in memory, in a map keyed by type name, and fires registry events as they
 * change. Putting a spec fires added for a new type name and updated for an existing one. Removing
 * fires an event only when the name was present.
 */
package com.dalnono.elnero.entity.manager;

import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.ElneroEntitySpec;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public class MemoryEntityRegistry extends EntityRegistry
{
    /**
     * Holds at most one spec per type name; a later put with the same name replaces the earlier
     * spec.
     */
    private Map<String, ElneroEntitySpec> _map;

    public MemoryEntityRegistry()
    {
        _map = new HashMap<String, ElneroEntitySpec>();
    }

    @Override
    public void reloadEntities()
    {
        // Nothing is stored outside memory, so there is nothing to reload.
    }

    @Override
    public ElneroEntitySpec get(String typeName)
    {
        return _map.get(typeName);
    }

    @Override
    public Collection<ElneroEntitySpec> getAll()
    {
        // Returns the map's live values view in no fixed order, so callers see later changes.
        return _map.values();
    }

    @Override
    public void remove(String typeName)
    {
        ElneroEntitySpec descriptor = get(typeName);
        if (descriptor != null)
        {
            _map.remove(typeName);
            fireTypeRemoved(descriptor);
        }
    }

    @Override
    public boolean contains(String typeName)
    {
        return _map.containsKey(typeName);
    }

    @Override
    public String[] allCategories()
    {
        // Categories are not tracked, so this is always empty.
        return new String[] {};
    }

    @Override
    public void put(ElneroEntitySpec spec)
    {
        // The category argument is not stored, so the "Default" passed here has no effect.
        put(spec, "Default");
    }
    
    @Override
    public void put(ElneroEntitySpec spec, String category)
    {
        // Example: putting a spec twice under the same type name fires added the first time and
        // updated the second.
        if(_map.containsKey(spec.getTypeName()))
        {
            _map.put(spec.getTypeName(), spec);
            fireTypeUpdated(spec);
        }
        else
        {
            _map.put(spec.getTypeName(), spec);
            fireTypeAdded(spec);
        }
    }
}
