/*
 * Holds one graph's layout edits that have not yet been written: entity centers and link paths
 * keyed by ID, plus the sets of IDs added since the last write. The getters return the live
 * collections, and the writer changes them directly. Of the methods here, only addEntity and
 * addLink update a cache entry and its added-set entry together.
 */
package com.dalnono.graph.store.pandora.layout;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;

import java.awt.Point;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class LayoutCache
{
    private final Map<EntityID, Point> _centerCache = new HashMap<EntityID, Point>();
    /**
     * The writer uses membership here to tell whether a stored record exists. An ID in this set
     * has not been written yet.
     */
    private final Set<EntityID> _addedEntities = new HashSet<EntityID>();
    
    private final Map<LinkID, List<Point>> _pathsCache = new HashMap<LinkID, List<Point>>();
    private final Set<LinkID> _addedLinks = new HashSet<LinkID>();

    public Map<EntityID, Point> getCenterCache()
    {
        return _centerCache;
    }

    public Map<LinkID, List<Point>> getPathsCache()
    {
        return _pathsCache;
    }

    public void addEntity(EntityID entityID, Point point)
    {
        _centerCache.put(entityID, point);
        _addedEntities.add(entityID);
    }

    public void addLink(LinkID linkID, List<Point> path)
    {
        _pathsCache.put(linkID, path);
        _addedLinks.add(linkID);
    }

    public Set<EntityID> getAddedEntities()
    {
        return _addedEntities;
    }

    public Set<LinkID> getAddedLinks()
    {
        return _addedLinks;
    }
}
