package com.dalnono.elnero.graph.store.views.collect;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutWriter;
import com.dalnono.elnero.graph.store.views.impl.CollectionNodes;

import java.awt.Point;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Writes collection-node layout through to the model layout. A view entity or link stands for its
 * model items, so a center or path given for a collection is written to every model item in it;
 * the reader then finds them all at the same place.
 */
public class CollectionNodeLayoutWriter implements GraphLayoutWriter {

    private final GraphLayoutWriter _modelWriter;
    private final CollectionNodes _collectionNodes;

    public CollectionNodeLayoutWriter(GraphLayoutWriter modelWriter, CollectionNodes collectionNodes) {
        _modelWriter = modelWriter;
        _collectionNodes = collectionNodes;
    }

    /**
     * Every model entity of a collection gets the same Point instance, so changing that Point
     * later moves them all. For example, a collection C of model entities A and B at (10, 20)
     * gives A at (10, 20) and B at (10, 20). When two view keys map to the same model entity, the
     * later key in map order wins.
     */
    private Map<EntityID, Point> toModelCenters(Map<EntityID, Point> viewCenters) throws GraphStoreException {
        Map<EntityID, Point> modelCenters = new HashMap<>();
        for (Map.Entry<EntityID, Point> entry : viewCenters.entrySet()) {
            for (EntityID modelEntityID : _collectionNodes.getModelEntities(entry.getKey())) {
                modelCenters.put(modelEntityID, entry.getValue());
            }
        }
        return modelCenters;
    }

    /**
     * As with centers, each model link of a collection gets the same List instance, and when two
     * view links share a model link the later one wins.
     */
    private Map<LinkID, List<Point>> toModelPaths(Map<LinkID, List<Point>> viewPaths) throws GraphStoreException {
        Map<LinkID, List<Point>> modelPaths = new HashMap<>();
        for (Map.Entry<LinkID, List<Point>> entry : viewPaths.entrySet()) {
            for (LinkID modelLinkID : _collectionNodes.getModelLinks(entry.getKey())) {
                modelPaths.put(modelLinkID, entry.getValue());
            }
        }
        return modelPaths;
    }

    @Override
    public void addEntities(Map<EntityID, Point> centers) throws GraphStoreException {
        _modelWriter.addEntities(toModelCenters(centers));
    }

    @Override
    public void addEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        // Mapped to model IDs without positions; duplicates between collections are left to the
        // model writer.
        _modelWriter.addEntities(_collectionNodes.getModelEntities(entityIDs));
    }

    @Override
    public void addEntity(EntityID entityID) throws GraphStoreException {
        // One view entity can stand for several model entities, so this calls addEntities.
        _modelWriter.addEntities(_collectionNodes.getModelEntities(entityID));
    }

    @Override
    public void addLinks(Map<LinkID, List<Point>> paths) throws GraphStoreException {
        _modelWriter.addLinks(toModelPaths(paths));
    }

    @Override
    public void addLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        _modelWriter.addLinks(_collectionNodes.getModelLinks(linkIDs));
    }

    @Override
    public void addLink(LinkID linkID) throws GraphStoreException {
        // One view link can stand for several model links, so this calls addLinks.
        _modelWriter.addLinks(_collectionNodes.getModelLinks(linkID));
    }

    @Override
    public void setCenters(Map<EntityID, Point> centers) throws GraphStoreException {
        _modelWriter.setCenters(toModelCenters(centers));
    }

    @Override
    public void setCenter(EntityID entityID, Point center) throws GraphStoreException {
        // Goes through toModelCenters, so a single collection center still reaches every model
        // entity in it.
        _modelWriter.setCenters(toModelCenters(Collections.singletonMap(entityID, center)));
    }

    @Override
    public void setPaths(Map<LinkID, List<Point>> paths) throws GraphStoreException {
        _modelWriter.setPaths(toModelPaths(paths));
    }

    @Override
    public void setPath(LinkID linkID, List<Point> path) throws GraphStoreException {
        // Goes through toModelPaths, so one path is written to every model link in the collection.
        _modelWriter.setPaths(toModelPaths(Collections.singletonMap(linkID, path)));
    }

    @Override
    public void remove(Collection<EntityID> entityIDs, Collection<LinkID> linkIDs) throws GraphStoreException {
        // Entities and links are both mapped first, so the model writer gets them in one call.
        _modelWriter.remove(_collectionNodes.getModelEntities(entityIDs), _collectionNodes.getModelLinks(linkIDs));
    }

    @Override
    public void removeEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        _modelWriter.removeEntities(_collectionNodes.getModelEntities(entityIDs));
    }

    @Override
    public void removeEntity(EntityID entityID) throws GraphStoreException {
        // One view entity can stand for several model entities, so this calls removeEntities.
        _modelWriter.removeEntities(_collectionNodes.getModelEntities(entityID));
    }

    @Override
    public void removeLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        _modelWriter.removeLinks(_collectionNodes.getModelLinks(linkIDs));
    }

    @Override
    public void removeLink(LinkID linkID) throws GraphStoreException {
        _modelWriter.removeLinks(_collectionNodes.getModelLinks(linkID));
    }

    @Override
    public void clear() throws GraphStoreException {
        // With no IDs to map, the call goes straight to the model writer.
        _modelWriter.clear();
    }

    @Override
    public void beginUpdate() {
        // Update brackets pass straight through, so each beginUpdate needs a matching endUpdate on
        // the model writer.
        _modelWriter.beginUpdate();
    }

    @Override
    public void endUpdate() {
        _modelWriter.endUpdate();
    }

    @Override
    public void endUpdate(Boolean info) {
        // info is passed on unchanged.
        _modelWriter.endUpdate(info);
    }
}
