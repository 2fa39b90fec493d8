/*
 * Translates layout changes made on the model graph into layout changes for the collected view.
 * update first averages model entity centers into one center per view entity, finding each
 * entity's view node through the shared CollectionNodes. It then carries model link paths over to
 * view links, choosing one member path for a collection link. The result is a fresh
 * GraphLayoutMods, and the incoming model mods are only read.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.views.collect.CollectionNodeLayoutReader;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;
import com.dalnono.elnero.graph.store.views.impl.tools.CollectionUtils;

import java.awt.Point;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

class UpdateLayout {

    private final CollectionNodes _collectionNodes;

    UpdateLayout(CollectionNodes collectionNodes) {
        this._collectionNodes = collectionNodes;
    }

    /**
     * Writes into viewLayoutMods' centers map one point for each view entity that has at least one
     * moved model member. View entities with no moved member get no entry.
     */
    private void updateViewCentersToModelAverage(GraphLayoutMods viewLayoutMods,
                                                 Map<EntityID, Point> modelCenters) throws GraphStoreException {

        Map<EntityID, Point> viewCenters = viewLayoutMods.getCenters();

        // Group all model entity points with the same view entity
        Map<EntityID, List<Point>> allViewCenters = new HashMap<>();
        List<Point> centers;
        for (Map.Entry<EntityID, Point> entry : modelCenters.entrySet()) {
            EntityID modelEntityID = entry.getKey();
            Point center = entry.getValue();
            // Model entities that getViewEntity maps to the same view entity share one list, so
            // the members of a collection are averaged together.
            EntityID viewEntityID = this._collectionNodes.getViewEntity(modelEntityID);
            centers = allViewCenters.get(viewEntityID);
            if (centers == null) {
                centers = new LinkedList<>();
                allViewCenters.put(viewEntityID, centers);
            }
            // Keep only one entry per distinct point within each view entity.
            if (!centers.contains(center)) {
                // Two members at (0,0) and one at (4,0) therefore give getMean the two points
                // (0,0) and (4,0), not three, so stacked members count once.
                centers.add(center);
            }
        }

        //Find the mean point for each view entity and set it
        for (Map.Entry<EntityID, List<Point>> entry : allViewCenters.entrySet()) {
            EntityID viewEntityID = entry.getKey();
            centers = entry.getValue();
            viewCenters.put(viewEntityID, CollectionUtils.getMean(centers));
        }
    }

    private Map<EntityID, Point> removeSamePointEntities(Map<EntityID, Point> modelCenters) {
        Map<Point, EntityID> points = new HashMap<>();
        for (Map.Entry<EntityID, Point> entry : modelCenters.entrySet()) {
            EntityID entityID = entry.getKey();
            Point point = entry.getValue();
            points.put(point, entityID);
        }

        Map<EntityID, Point> entities = new HashMap<>();
        for (Map.Entry<Point, EntityID> entry : points.entrySet()) {
            Point point = entry.getKey();
            EntityID entityID = entry.getValue();
            entities.put(entityID, point);
        }

        return entities;
    }

    /**
     * Centers are handled before paths, and neither step depends on the other. Only the view links
     * that getViewLinks returns for the model links with paths are visited, so a view link whose
     * model links carry no path stays absent from the result.
     */
    public GraphLayoutMods update(GraphLayoutMods modelMods) throws GraphStoreException {
        Map<EntityID, Point> modelCenters = modelMods.getCenters();
        GraphLayoutMods viewLayoutMods = new GraphLayoutMods();
        updateViewCentersToModelAverage(viewLayoutMods, modelCenters);

        Map<LinkID, List<Point>> modelPaths = modelMods.getPaths();
        Map<LinkID, ViewLink> viewLinks = _collectionNodes.getViewLinks(modelPaths.keySet());

        Map<LinkID, List<Point>> viewPaths = viewLayoutMods.getPaths();
        List<Point> modelPath;
        List<Point> viewPath;
        for (Map.Entry<LinkID, ViewLink> entry : viewLinks.entrySet()) {
            LinkID viewLinkID = entry.getKey();
            ViewLink viewLink = entry.getValue();

            modelPath = null;
            // For a collection link, the first member in getCollection order that has a path
            // supplies it, and the paths of the other members are ignored.
            if (viewLink.isCollection()) {
                for (LinkID modelLinkID : viewLink.getCollection()) {
                    modelPath = modelPaths.get(modelLinkID);
                    if (modelPath != null) {
                        break;
                    }
                }
            } else {
                // A plain view link is looked up directly under its own ID in the model paths.
                modelPath = modelPaths.get(viewLinkID);
            }

            if (modelPath != null) {
                // The first path found for a view link is stored as it is. If a different path is
                // already stored, CollectionNodeLayoutReader.STRAIGHT_PATH replaces it rather than
                // either path being kept.
                viewPath = viewPaths.get(viewLinkID);
                if (viewPath == null) {
                    viewPaths.put(viewLinkID, modelPath);
                } else {
                    if (!viewPath.equals(modelPath)) {
                        viewPaths.put(viewLinkID, CollectionNodeLayoutReader.STRAIGHT_PATH);
                    }
                }
            }
        }

        return viewLayoutMods;
    }
}
