/*
 * Mutable holder for changed entity center points and link paths, keyed by ID. Callers fill the
 * maps returned by the getters directly, then call makeReadOnly to freeze them.
 */
package com.dalnono.elnero.graph.store.layout;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;

import java.awt.Point;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GraphLayoutMods {
    private Map<EntityID, Point> _centers = new HashMap<>();
    private Map<LinkID, List<Point>> _paths = new HashMap<>();
    
    public boolean isEmpty() {
        return _centers.isEmpty() && _paths.isEmpty();
    }

    /**
     * Returns the live map rather than a copy, so puts go straight into this object until
     * makeReadOnly runs.
     */
    public Map<EntityID, Point> getCenters() {
        return _centers;
    }

    public Map<LinkID, List<Point>> getPaths() {
        return _paths;
    }

    /**
     * Wraps each map in an unmodifiable view, so later puts through the getters throw
     * UnsupportedOperationException. The Point and List values themselves stay mutable.
     */
    public void makeReadOnly() {
        _centers = Collections.unmodifiableMap(_centers);
        _paths = Collections.unmodifiableMap(_paths);
    }

    @Override
    public String toString() {
        return "GraphLayoutMods{" + "centers=" + _centers + ", paths=" + _paths + '}';
    }
}
