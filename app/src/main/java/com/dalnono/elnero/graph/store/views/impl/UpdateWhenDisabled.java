/*
 * Mirrors model structure mods one-to-one into the view: each added model entity or link becomes a
 * view entity or link under the same ID, and each removed one is dropped. update runs
 * updateEntities before updateLinks. As a result, the endpoints of added links are already in
 * _viewEntities when their link sets are updated, and entities removed by the same mods are gone
 * before removed links are handled. Every map and the linkless-entity set come from the
 * constructor and are changed in place, so the caller sees every change.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Applies model structure mods directly to the view when collection is
 * disabled, so every model entity and link maps onto itself in the view.
 */
class UpdateWhenDisabled {

    private final Map<EntityID, ViewEntity> _viewEntities;
    private final Map<LinkID, ViewLink> _viewLinks;
    private final GraphStructureReader _modelStructureReader;
    private final GraphDataStoreReader _modelDataReader;
    /**
     * Holds model-to-view entity IDs; this class only ever stores an ID mapped to itself.
     */
    private final Map<EntityID, EntityID> _modelEntityToViewEntity;
    private final Map<LinkID, LinkID> _modelLinkToViewLink;
    /**
     * View entities with no model or view links at all; both update steps keep it in step with the
     * link sets.
     */
    private final Set<EntityID> _viewEntitiesWithoutLinks;

    /**
     * Keeps the given collections by reference rather than copying them, so updates land in the
     * caller's own maps.
     */
    UpdateWhenDisabled(Map<EntityID, ViewEntity> viewEntities,
            Map<LinkID, ViewLink> viewLinks,
            GraphDataStoreReader modelDataReader,
            GraphStructureReader modelStructureReader,
            Map<EntityID, EntityID> modelEntityToViewEntity,
            Map<LinkID, LinkID> modelLinkToViewLink,
            Set<EntityID> viewEntitiesWithoutLinks) {
        _viewEntities = viewEntities;
        _viewLinks = viewLinks;
        _modelDataReader = modelDataReader;
        _modelStructureReader = modelStructureReader;
        _modelEntityToViewEntity = modelEntityToViewEntity;
        _modelLinkToViewLink = modelLinkToViewLink;
        _viewEntitiesWithoutLinks = viewEntitiesWithoutLinks;
    }

    private void updateLinks(GraphStructureMods structureMods) throws GraphStoreException {
        // Endpoints of added links are read from the current model structure, while removed links
        // carry their own endpoints in the mods.
        final Map<LinkID, LinkEntityIDs> linkIdsAdded = _modelStructureReader.getEntities(structureMods.getLinksAdded());
        for (Map.Entry<LinkID, LinkEntityIDs> entry : linkIdsAdded.entrySet()) {
            LinkID key = entry.getKey();
            LinkEntityIDs value = entry.getValue();
            _viewLinks.put(key, new ViewLink(value));
            _modelLinkToViewLink.put(key, key);
        }

        final Map<LinkID, LinkEntityIDs> linkIdsRemoved = structureMods.getLinksRemoved();
        final Set<LinkID> linkIdsRemovedKeySet = linkIdsRemoved.keySet();

        _viewLinks.keySet().removeAll(linkIdsRemovedKeySet);
        _modelLinkToViewLink.keySet().removeAll(linkIdsRemovedKeySet);

        for (Map.Entry<LinkID, LinkEntityIDs> entry : linkIdsAdded.entrySet()) {
            LinkID link = entry.getKey();
            LinkEntityIDs value = entry.getValue();

            EntityID sourceID = value.getSourceID();
            EntityID targetID = value.getTargetID();

            // The source must already be a view entity, or this throws NullPointerException;
            // because updateEntities runs first, endpoints added in the same mods are present.
            EntityLinks allLinksSource = _viewEntities.get(sourceID).getAllLinks();
            // Model and view sets get the same ID, because each link stands for itself in the
            // view.
            allLinksSource.getModelOutgoingLinks().add(link);
            allLinksSource.getViewOutgoingLinks().add(link);

            EntityLinks allLinksTarget = _viewEntities.get(targetID).getAllLinks();
            allLinksTarget.getModelIncomingLinks().add(link);
            allLinksTarget.getViewIncomingLinks().add(link);

            // An endpoint that gains a link is no longer linkless; removing an ID that is not in
            // the set has no effect.
            _viewEntitiesWithoutLinks.remove(sourceID);
            _viewEntitiesWithoutLinks.remove(targetID);
        }
        for (Map.Entry<LinkID, LinkEntityIDs> entry : linkIdsRemoved.entrySet()) {
            LinkID link = entry.getKey();
            LinkEntityIDs value = entry.getValue();

            EntityID sourceID = value.getSourceID();
            EntityID targetID = value.getTargetID();

            final ViewEntity sourceViewEntity = _viewEntities.get(sourceID);
            final ViewEntity targetViewEntity = _viewEntities.get(targetID);

            // the link's entities may already have been removed in the same mods
            if (sourceViewEntity != null) {
                EntityLinks allLinks = sourceViewEntity.getAllLinks();
                allLinks.getModelOutgoingLinks().remove(link);
                allLinks.getViewOutgoingLinks().remove(link);
                // An entity becomes linkless only when every incoming and outgoing set is empty.
                // For example, an entity with one incoming and one outgoing link stays out of the
                // set after only the outgoing link is removed.
                if (!allLinks.hasViewOrModelLinks()) {
                    _viewEntitiesWithoutLinks.add(sourceID);
                }
            }

            if (targetViewEntity != null) {
                EntityLinks allLinks = targetViewEntity.getAllLinks();
                allLinks.getModelIncomingLinks().remove(link);
                allLinks.getViewIncomingLinks().remove(link);
                if (!allLinks.hasViewOrModelLinks()) {
                    _viewEntitiesWithoutLinks.add(targetID);
                }
            }

        }
    }

    /**
     * Fetches incoming links, outgoing links and types for all added entities in three bulk reads,
     * then builds each view entity from those maps.
     */
    private void updateEntities(GraphStructureMods structureMods) throws GraphStoreException {
        final Set<EntityID> entitiesAdded = structureMods.getEntitiesAdded();
        final Map<EntityID, Set<LinkID>> incoming = _modelStructureReader.getIncoming(entitiesAdded);
        final Map<EntityID, Set<LinkID>> outgoing = _modelStructureReader.getOutgoing(entitiesAdded);
        final Map<EntityID, String> entityTypes = _modelDataReader.getEntityTypes(entitiesAdded);

        for (EntityID entityID : entitiesAdded) {
            Set<LinkID> incomingLinks = incoming.get(entityID);
            Set<LinkID> outgoingLinks = outgoing.get(entityID);
            // Model sets are stored as returned, while the view sets are fresh copies, so changing
            // view links leaves the model sets alone. The reader must return an entry for every
            // added entity, or the HashSet copy throws NullPointerException.
            EntityLinks viewAndModelLinks = new EntityLinks(incomingLinks, outgoingLinks, new HashSet<>(incomingLinks), new HashSet<>(outgoingLinks));
            ViewEntity viewEntity = new ViewEntity(entityTypes.get(entityID), viewAndModelLinks);

            _viewEntities.put(entityID, viewEntity);
            _modelEntityToViewEntity.put(entityID, entityID);
            // An entity added without links is marked linkless here; if links to it arrive in the
            // same mods, updateLinks unmarks it.
            if (!viewAndModelLinks.hasViewOrModelLinks()) {
                _viewEntitiesWithoutLinks.add(entityID);
            }
        }

        // Removals run after additions, so an entity listed as both added and removed ends up
        // absent from all three collections.
        _viewEntities.keySet().removeAll(structureMods.getEntitiesRemoved());
        _modelEntityToViewEntity.keySet().removeAll(structureMods.getEntitiesRemoved());
        _viewEntitiesWithoutLinks.removeAll(structureMods.getEntitiesRemoved());
    }

    /**
     * A null mods object changes nothing; in either case the same object passed in is returned.
     */
    GraphStructureMods update(GraphStructureMods structureMods) throws GraphStoreException {
        if (structureMods != null) {
            updateEntities(structureMods);
            updateLinks(structureMods);
        }
        return structureMods;
    }
}
