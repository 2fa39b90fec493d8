/*
 * Gathers the model entities that a batch of structure and data modifications touches, and widens
 * such a set through neighbouring collection nodes in the view. getExistingModelEntitiesInView
 * stores both modification objects in fields. It then combines their updated, pinned and unpinned
 * entities with the endpoints of added and removed links. addNeighbouringCollections expands a set
 * through links held by InMemoryCollectionNodes, and the static lookups and remove are set helpers
 * for the same bookkeeping.
 */
package com.dalnono.elnero.graph.store.views.impl.tools;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class UncollectUtils {
    /**
     * Supplies the view entities, the link endpoints and the model structure reader for every
     * lookup in this class.
     */
    private final InMemoryCollectionNodes _collectionNodes;

    /**
     * Overwritten by each getExistingModelEntitiesInView call, so the last pair passed is the one
     * held.
     */
    private GraphStructureMods _imsm;
    private GraphDataMods _imdm;

    public UncollectUtils(InMemoryCollectionNodes collectionNodes) {
        this._collectionNodes = collectionNodes;
    }

    public Set<EntityID> getExistingModelEntitiesInView(GraphStructureMods imsm, GraphDataMods imdm) throws GraphStoreException {
        this._imsm = imsm;
        this._imdm = imdm;

        GraphStructureReader modelStructureReader = _collectionNodes.getModelStructureReader();

        // Model Entities mentioned in the _imsm and _imdm modifications
        Set<EntityID> existingModelEntitiesInView = new HashSet<>();

        existingModelEntitiesInView.addAll(_imdm.getEntitiesUpdated().keySet());

        Set<EntityID> entitiesPinned = _imsm.getEntitiesPinned();
        Set<EntityID> entitiesUnpinned = _imsm.getEntitiesUnpinned();
        existingModelEntitiesInView.addAll(entitiesPinned);
        existingModelEntitiesInView.addAll(entitiesUnpinned);

        // Removed links are read from the endpoints stored in the modification, while the added
        // links below are resolved from their IDs through the model structure reader.
        Map<LinkID, LinkEntityIDs> linksRemoved = _imsm.getLinksRemoved();
        for(Map.Entry<LinkID, LinkEntityIDs> entry : linksRemoved.entrySet()) {
            LinkEntityIDs value = entry.getValue();
            existingModelEntitiesInView.add(value.getSourceID());
            existingModelEntitiesInView.add(value.getTargetID());
        }

        Map<LinkID, LinkEntityIDs> links = modelStructureReader.getEntities(_imsm.getLinksAdded());
        for(Map.Entry<LinkID, LinkEntityIDs> entry : links.entrySet()) {
            LinkEntityIDs value = entry.getValue();

            existingModelEntitiesInView.add(value.getSourceID());
            existingModelEntitiesInView.add(value.getTargetID());
        }

        // Entities added or removed by these modifications are excluded
        existingModelEntitiesInView.removeAll(_imsm.getEntitiesAdded());
        // Both removals run after every addition, so an added or removed entity is dropped even
        // when it is also a link endpoint or an updated entity.
        existingModelEntitiesInView.removeAll(_imsm.getEntitiesRemoved());

        return existingModelEntitiesInView;
    }

    /**
     * Recursively grows visitedEntities through the links of the given view entities: each
     * unvisited endpoint is marked visited, and only collection endpoints go into the next round.
     * The recursion ends on an empty round, which must come because only unvisited entities are
     * ever queued. Example: X linked to collection C1, which is linked to collection C2, visits
     * C1, then C2, then returns. Every endpoint must be a key of the current view entities, and
     * visitedEntities is mutated and returned.
     */
    public Set<EntityID> addNeighbouringCollections(Set<EntityID> viewEntities, Set<EntityID> visitedEntities) throws GraphStoreException {
        if (viewEntities.isEmpty())
            return visitedEntities;

        Set<EntityID> newViewEntities = new HashSet<>();
        Map<EntityID, ViewEntity> currentViewEntities = _collectionNodes.getViewEntities();
        Map<LinkID, LinkEntityIDs> entities = _collectionNodes.getEntities(_collectionNodes.getLinks(viewEntities));

        for(Map.Entry<LinkID, LinkEntityIDs> entry : entities.entrySet()) {
            LinkEntityIDs value = entry.getValue();

            EntityID sourceID = value.getSourceID();
            if(!visitedEntities.contains(sourceID)) {
                if(currentViewEntities.get(sourceID).isCollection())
                    newViewEntities.add(sourceID);
                visitedEntities.add(sourceID);
            }

            EntityID targetID = value.getTargetID();
            if(!visitedEntities.contains(targetID)) {
                if(currentViewEntities.get(targetID).isCollection())
                    newViewEntities.add(targetID);
                visitedEntities.add(targetID);
            }
        }

        return addNeighbouringCollections(newViewEntities, visitedEntities);
    }

    // Endpoints of the given model links, except entities that were just added
    public static Set<EntityID> lookupAddedEnts(InMemoryCollectionNodes collectionNodes, Set<LinkID> links, Set<EntityID> entitiesAdded) throws GraphStoreException {
        GraphStructureReader msr = collectionNodes.getModelStructureReader();

        Set<EntityID> ret = new HashSet<>();
        Map<LinkID, LinkEntityIDs> entities = msr.getEntities(links);
        for(Map.Entry<LinkID, LinkEntityIDs> entry : entities.entrySet()) {
            LinkID key = entry.getKey();
            LinkEntityIDs value = entry.getValue();

            EntityID sourceID = value.getSourceID();
            EntityID targetID = value.getTargetID();

            // An endpoint is left out only when it is in entitiesAdded; the other end of the same
            // link is still kept.
            if(!entitiesAdded.contains(sourceID))
                ret.add(sourceID);
            if(!entitiesAdded.contains(targetID))
                ret.add(targetID);
        }

        return ret;
    }

    // Endpoints of the removed links
    public static Set<EntityID> lookupRemovedEnts(Map<LinkID, LinkEntityIDs> linksRemoved) {
        Set<EntityID> ret = new HashSet<>();
        for(Map.Entry<LinkID, LinkEntityIDs> entry : linksRemoved.entrySet()) {
            LinkID key = entry.getKey();
            LinkEntityIDs value = entry.getValue();

            EntityID sourceID = value.getSourceID();
            EntityID targetID = value.getTargetID();

            ret.add(sourceID);
            ret.add(targetID);
        }

        return ret;
    }

    /**
     * Removes each given set from entities in place and returns that same set object, not a copy.
     */
    static Set<EntityID> remove(Set<EntityID> entities, Set<EntityID> ... entitiesToRemove) {
        for(Set<EntityID> entitiesToRemove1 : entitiesToRemove) {
            entities.removeAll(entitiesToRemove1);
        }
        return entities;
    }
}
