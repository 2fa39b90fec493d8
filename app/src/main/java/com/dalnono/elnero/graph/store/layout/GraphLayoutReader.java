/*
 * Read side of a layout store. It gives entity and link counts, existence checks, and entity
 * center points and link point lists, fetched for the whole store, for a chosen collection of IDs,
 * or for one ID. Every method may throw GraphStoreException.
 */
package com.dalnono.elnero.graph.store.layout;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import java.awt.Point;
import java.util.Collection;
import java.util.List;
import java.util.Map;

public interface GraphLayoutReader {
    int getEntityCount() throws GraphStoreException;
    int getLinkCount() throws GraphStoreException;
    
    boolean exists(EntityID entityID) throws GraphStoreException;
    boolean exists(LinkID linkID) throws GraphStoreException;
    
    /**
     * Whole-store variants; getCenters and getPaths below take a collection of IDs and return a
     * map keyed by those IDs.
     */
    Map<EntityID, Point> getAllCenters() throws GraphStoreException;
    Map<LinkID, List<Point>> getAllPaths() throws GraphStoreException;
    
    Map<EntityID, Point> getCenters(Collection<EntityID> entityIDs) throws GraphStoreException;
    Point getCenter(EntityID entityID) throws GraphStoreException;
    
    Map<LinkID, List<Point>> getPaths(Collection<LinkID> linkIDs) throws GraphStoreException;
    List<Point> getPath(LinkID linkID) throws GraphStoreException;
}
