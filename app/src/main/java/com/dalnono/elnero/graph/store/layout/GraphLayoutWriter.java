/*
 * Write side of a layout store. It adds entities and links with or without initial points,
 * replaces their centers and paths, removes them singly, in bulk or together, and clears
 * everything. It extends BatchUpdatable with a Boolean type argument, and every method may throw
 * GraphStoreException.
 */
package com.dalnono.elnero.graph.store.layout;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.BatchUpdatable;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.awt.Point;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface GraphLayoutWriter extends BatchUpdatable<Boolean> {
    void addEntities(Map<EntityID, Point> centers) throws GraphStoreException;
    /**
     * The ID-only overloads add entries without supplying a center; the map form above pairs each
     * ID with its starting point.
     */
    void addEntities(Collection<EntityID> entityIDs) throws GraphStoreException;
    void addEntity(EntityID entityID) throws GraphStoreException;
    
    void addLinks(Map<LinkID, List<Point>> paths) throws GraphStoreException;
    /**
     * Same split for links: the map form supplies each path as a list of points, and the ID forms
     * supply none.
     */
    void addLinks(Collection<LinkID> linkIDs) throws GraphStoreException;
    void addLink(LinkID linkID) throws GraphStoreException;
    
    void setCenters(Map<EntityID, Point> centers) throws GraphStoreException;
    void setCenter(EntityID entityID, Point center) throws GraphStoreException;
    
    void setPaths(Map<LinkID, List<Point>> paths) throws GraphStoreException;
    void setPath(LinkID linkID, List<Point> path) throws GraphStoreException;
    
    /**
     * Takes entities and links in one call rather than needing separate removeEntities and
     * removeLinks calls.
     */
    void remove(Collection<EntityID> entityIDs, Collection<LinkID> linkIDs) throws GraphStoreException;
    void removeEntities(Collection<EntityID> entityIDs) throws GraphStoreException;
    void removeEntity(EntityID entityID) throws GraphStoreException;
    void removeLinks(Collection<LinkID> linkIDs) throws GraphStoreException;
    void removeLink(LinkID linkID) throws GraphStoreException;

    void clear() throws GraphStoreException;
}
