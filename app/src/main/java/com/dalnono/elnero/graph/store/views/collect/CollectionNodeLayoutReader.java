/*
 * Layout reader for the collection-node view. It answers position queries for view entities and
 * links by translating them through InMemoryCollectionNodes into the model entities and links they
 * stand for, then reading those from the wrapped model reader. A view entity's center is
 * CollectionUtils.getMean of its model centers. A view link's path is the shared model path when
 * all its model links agree, and STRAIGHT_PATH otherwise. The count, existence and get-all methods
 * throw UnsupportedOperationException, so callers must query by explicit ids.
 */
package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;
import com.dalnono.elnero.graph.store.views.impl.tools.CollectionUtils;

import java.awt.Point;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class CollectionNodeLayoutReader implements GraphLayoutReader {

    private static final Point ORIGIN_POINT = new Point(0, 0);
    /**
     * Two points at the origin, returned when the model links behind one view link have different
     * paths.
     */
    public static final List<Point> STRAIGHT_PATH = Arrays.asList(ORIGIN_POINT, ORIGIN_POINT);
    private final GraphLayoutReader _modelReader;
    private final InMemoryCollectionNodes _collectionNodes;

    public CollectionNodeLayoutReader(GraphLayoutReader modelReader, InMemoryCollectionNodes collectionNodes) {
        _modelReader = modelReader;
        _collectionNodes = collectionNodes;
    }

    public GraphLayoutReader getModelReader() {
        return _modelReader;
    }

    public int getEntityCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public int getLinkCount() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean exists(EntityID entityID) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public boolean exists(LinkID linkID) {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<EntityID, Point> getAllCenters() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<LinkID, List<Point>> getAllPaths() {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Map<EntityID, Point> getCenters(Collection<EntityID> entities) throws GraphStoreException {
        
        // Get all model entities
        Map<EntityID, Set<EntityID>> modelEntitiesMap = _collectionNodes.getModelEntitiesMap(entities);
        // Builds the union of all model entities so the model reader is queried once for the whole
        // batch, not once per view entity.
        Set<EntityID> modelEntities = new HashSet<>();
        for (Map.Entry<EntityID, Set<EntityID>> entry : modelEntitiesMap.entrySet()) {
            modelEntities.addAll(entry.getValue());
        }
        
        // Get all centers
        Map<EntityID, Point> viewCentersMap = new HashMap<>();
        Map<EntityID, Point> modelCentersMap = _modelReader.getCenters(modelEntities);
        for (EntityID viewEntityID : entities) {
            final Set<EntityID> modelEntityIDs = modelEntitiesMap.get(viewEntityID);
            List<Point> modelCentersList = new ArrayList<>();
            // A model entity for which the model reader returned no center adds null to the list.
            for (EntityID modelEntityID : modelEntityIDs) {
                modelCentersList.add(modelCentersMap.get(modelEntityID));
            }
            viewCentersMap.put(viewEntityID, CollectionUtils.getMean(modelCentersList));
        }
        
        return viewCentersMap;
    }

    /**
     * Single-entity form of getCenters: getMean is applied to the values the model reader returns
     * for this entity's model entities.
     */
    public Point getCenter(EntityID entity) throws GraphStoreException {
        Set<EntityID> modelEntities = _collectionNodes.getModelEntities(entity);
        Map<EntityID, Point> centers = _modelReader.getCenters(modelEntities);
        return CollectionUtils.getMean(centers.values());
    }

    @Override
    public Map<LinkID, List<Point>> getPaths(Collection<LinkID> links) throws GraphStoreException {
        
        // Get all model links
        Map<LinkID, Set<LinkID>> modelLinksMap = _collectionNodes.getModelLinksMap(links);
        // Builds the union so that all model paths come from a single getPaths call.
        Set<LinkID> modelLinks = new HashSet<>();
        for (Map.Entry<LinkID, Set<LinkID>> entry : modelLinksMap.entrySet()) {
            modelLinks.addAll(entry.getValue());
        }
        
        // Get all paths and detect if they're straight or not
        Map<LinkID, List<Point>> viewPathsMap = new HashMap<>();
        Map<LinkID, List<Point>> modelPathsMap = _modelReader.getPaths(modelLinks);
        for (LinkID viewLinkID : links) {
            final Set<LinkID> modelLinkIDs = modelLinksMap.get(viewLinkID);
            // Holds only this view link's model links, so getViewPath compares just their paths.
            Map<LinkID, List<Point>> paths = new HashMap<>();
            {// Get all the control points of the modelLinks
                for (LinkID modelLinkID : modelLinkIDs) {
                    paths.put(modelLinkID, modelPathsMap.get(modelLinkID));
                }
            }
            viewPathsMap.put(viewLinkID, getViewPath(paths));
        }
        
        return viewPathsMap;
    }

    public List<Point> getPath(LinkID link) throws GraphStoreException {
        Set<LinkID> modelLinks = _collectionNodes.getModelLinks(link);
        Map<LinkID, List<Point>> modelPaths = _modelReader.getPaths(modelLinks);
        return getViewPath(modelPaths);
    }
    
    /**
     * Returns the first entry's path as is, not copied, when every other path equals it by
     * List.equals, which compares point by point. One mismatch gives STRAIGHT_PATH and ends the
     * loop. Example: model paths [(5,5)] and [(5,5)] give [(5,5)], while [(5,5)] and [(6,5)] give
     * STRAIGHT_PATH. An empty map yields null.
     */
    private List<Point> getViewPath(Map<LinkID, List<Point>> modelPaths) {
        List<Point> viewPath = null;
        for (Map.Entry<LinkID, List<Point>> entry : modelPaths.entrySet()) {
            final List<Point> modelPath = entry.getValue();
            if (viewPath == null) {
                viewPath = modelPath;
            } else if (!viewPath.equals(modelPath)) {
                viewPath = STRAIGHT_PATH;
                break;
            }
        }
        return viewPath;
    }
}
