/*
 * Mutable container that callers fill and read through its getters, which return the live
 * collections, so changes made through them change the snippet itself. Centers and paths are keyed
 * first by a string and then by entity or link ID, giving one point or one list of points for
 * each. Connections map each link to its entity IDs.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A collection of entities and links together with their connections, positions,
 * paths and pinned states.
 */
public class ElneroGraphSnippet {
    private final Collection<ElneroEntity> _entities;
    private final Collection<ElneroLink> _links;
    /**
     * One LinkEntityIDs per LinkID; putting the same link again replaces the earlier entry.
     */
    private final Map<LinkID, LinkEntityIDs> _connections;
    private final Map<String, Map<EntityID, Point>> _centers;
    private final Map<String, Map<LinkID, List<Point>>> _paths;
    /**
     * An entity missing from this map yields null from get, not false.
     */
    private final Map<EntityID, Boolean> _pinned;

    public ElneroGraphSnippet() {
        _entities = new ArrayList<ElneroEntity>();
        _links = new ArrayList<ElneroLink>();
        
        _connections = new HashMap<LinkID, LinkEntityIDs>();
        _centers = new HashMap<String, Map<EntityID, Point>>();
        _paths = new HashMap<String, Map<LinkID, List<Point>>>();
        
        _pinned = new HashMap<EntityID, Boolean>();
    }
    
    public Collection<ElneroEntity> getEntities() {
        return _entities;
    }
    
    public Collection<ElneroLink> getLinks() {
        return _links;
    }
    
    public Map<LinkID, LinkEntityIDs> getConnections() {
        return _connections;
    }
    
    public Map<String, Map<EntityID, Point>> getCenters() {
        return _centers;
    }
    
    public Map<String, Map<LinkID, List<Point>>> getPaths() {
        return _paths;
    }
    
    public Map<EntityID, Boolean> getPinned() {
        return _pinned;
    }
}
