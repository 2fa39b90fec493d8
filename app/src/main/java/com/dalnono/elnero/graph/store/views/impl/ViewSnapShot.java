/*
 * Static helpers for one collection pass, in three steps. createViewSnapShot copies the touched
 * view entities and their view links out of the collection nodes. uncollectViewSnapShot expands
 * those entities and links into model entities and links, adjusted for the incoming model mods.
 * applyIncommingMods overlays the mods' added and removed entities and links on that result. The
 * output maps of each method match the input maps of the next, and all of them are supplied and
 * owned by the caller. Each entity's EntityLinks holds both model and view link sets, and links
 * crossing out of the uncollected region carry a view link ID in the view sets.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

class ViewSnapShot {

    /**
     * Only static methods; never instantiated.
     */
    private ViewSnapShot() {
    }

    /**
     * Builds the links of a single uncollected model entity. Links to entities
     * outside the uncollected set are replaced by their current view links.
     */
    private static EntityLinks linkLookup(final InMemoryCollectionNodes collectionNodes,
            GraphStructureReader modelStructureReader,
            Set<EntityID> snapshotUncollectedModelEntityIDsWithMods,
            EntityID modelEntity,
            boolean recollectEntireGraph,
            Map<EntityID, Set<LinkID>> incoming,
            Map<EntityID, Set<LinkID>> outgoing,
            Map<LinkID, LinkEntityIDs> modelLinkEntities) throws GraphStoreException {

        // These maps cover the whole model, so any model entity has entries; a missing entry would
        // throw NullPointerException at size().
        Set<LinkID> incomingModel = incoming.get(modelEntity);
        Set<LinkID> outgoingModel = outgoing.get(modelEntity);

        Set<LinkID> incomingView = new HashSet<>(incomingModel.size());
        Set<LinkID> outgoingView = new HashSet<>(outgoingModel.size());

        // Pairs each link with its model endpoints; a link absent from modelLinkEntities yields
        // null and fails at getSourceID below.
        Map<LinkID, LinkEntityIDs> incomingLinkModelEnts = new HashMap<>();
        for (LinkID incomingLink : incomingModel) {
            incomingLinkModelEnts.put(incomingLink, modelLinkEntities.get(incomingLink));
        }
        Map<LinkID, LinkEntityIDs> outgoingLinkModelEnts = new HashMap<>();
        for (LinkID outgoingLink : outgoingModel) {
            outgoingLinkModelEnts.put(outgoingLink, modelLinkEntities.get(outgoingLink));
        }

        for (Map.Entry<LinkID, LinkEntityIDs> entry : incomingLinkModelEnts.entrySet()) {
            LinkID incomingModelLink = entry.getKey();
            EntityID sourceID = entry.getValue().getSourceID();
            // A source inside the uncollected set keeps the model link in the view set. Otherwise
            // the view set gets the view link that collectionNodes maps it to. For example, with A
            // uncollected and B not, link B->A puts getViewLink(B->A) in A's incoming view set,
            // while the model set keeps B->A.
            if (snapshotUncollectedModelEntityIDsWithMods.contains(sourceID)) {
                incomingView.add(incomingModelLink);
            } else {
                // When the whole graph is recollected, every endpoint must be inside the
                // uncollected set, so a link leaving it means the snapshot is incomplete.
                if (recollectEntireGraph) {
                    throw new IllegalStateException("Must uncollect all links as the entire graph is being recollected");
                } else {
                    LinkID incomingViewLink = collectionNodes.getViewLink(incomingModelLink);
                    incomingView.add(incomingViewLink);
                }
            }
        }
        for (Map.Entry<LinkID, LinkEntityIDs> entry : outgoingLinkModelEnts.entrySet()) {
            LinkID outgoingModelLink = entry.getKey();
            EntityID targetID = entry.getValue().getTargetID();
            if (snapshotUncollectedModelEntityIDsWithMods.contains(targetID)) {
                outgoingView.add(outgoingModelLink);
            } else {
                if (recollectEntireGraph) {
                    throw new IllegalStateException("Must uncollect all links as the entire graph is being recollected");
                } else {
                    LinkID incomingViewLink = collectionNodes.getViewLink(outgoingModelLink);
                    outgoingView.add(incomingViewLink);
                }
            }
        }
        // The model sets are passed on as the reader's own sets, while the view sets are built
        // fresh here.
        return new EntityLinks(incomingModel, outgoingModel, incomingView, outgoingView);
    }

    /**
     * Queries the reader for the links of the given entities minus the removed ones, giving each
     * an identity view mapping (view sets start as copies of the model sets).
     */
    private static Map<EntityID, EntityLinks> linkLookup(GraphStructureReader modelStructureReader, Set<EntityID> modelEntities, final Set<EntityID> entitiesRemoved) throws GraphStoreException {
        Set<EntityID> entCopy = modelEntities;
        // Copies only when filtering, so the caller's set is never modified; a null removal set
        // uses the input directly.
        if (entitiesRemoved != null) {
            entCopy = new HashSet<>(modelEntities);
            entCopy.removeAll(entitiesRemoved);
        }
        final Map<EntityID, EntityLinks> entityLinks = new HashMap<>(entCopy.size());
        Map<EntityID, Set<LinkID>> incoming = modelStructureReader.getIncoming(entCopy);
        Map<EntityID, Set<LinkID>> outgoing = modelStructureReader.getOutgoing(entCopy);
        for (EntityID entityID : entCopy) {
            final Set<LinkID> in = incoming.get(entityID);
            final Set<LinkID> out = outgoing.get(entityID);
            entityLinks.put(entityID, new EntityLinks(in, out, new HashSet<>(in), new HashSet<>(out)));
        }
        return entityLinks;
    }

    /**
     * Same result as the reader-based overload but from precomputed link maps; it takes a
     * Collection so collection members can be passed straight in.
     */
    private static Map<EntityID, EntityLinks> linkLookup(Collection<EntityID> modelEntities,
            final Set<EntityID> entitiesRemoved,
            Map<EntityID, Set<LinkID>> incoming,
            Map<EntityID, Set<LinkID>> outgoing) throws GraphStoreException {

        Collection<EntityID> entCopy = modelEntities;
        if (entitiesRemoved != null) {
            entCopy = new HashSet<>(modelEntities);
            entCopy.removeAll(entitiesRemoved);
        }
        final Map<EntityID, EntityLinks> entityLinks = new HashMap<>(entCopy.size());
        for (EntityID entityID : entCopy) {
            final Set<LinkID> in = incoming.get(entityID);
            final Set<LinkID> out = outgoing.get(entityID);
            entityLinks.put(entityID, new EntityLinks(in, out, new HashSet<>(in), new HashSet<>(out)));
        }
        return entityLinks;
    }

    /**
     * For each touched view entity, puts its view links and then the entity itself into the
     * snapshot maps. The stored values are the same objects held by collectionNodes, not copies. A
     * link shared by two touched entities is simply written twice with the same value.
     */
    static void createViewSnapShot(final InMemoryCollectionNodes collectionNodes,
            final Set<EntityID> touchedViewEntities,
            final Map<EntityID, ViewEntity> viewEntitiesSnapShot,
            final Map<LinkID, ViewLink> viewLinksSnapShot) throws GraphStoreException {

        final Map<EntityID, ViewEntity> viewEntities = collectionNodes.getViewEntities();
        final Map<LinkID, ViewLink> viewLinks = collectionNodes.getViewLinks();
        for (EntityID touchedViewEntity : touchedViewEntities) {
            final Set<LinkID> viewLinkLinks = collectionNodes.getLinks(touchedViewEntity);
            for (LinkID viewLink : viewLinkLinks) {
                final ViewLink collectionViewLink = viewLinks.get(viewLink);
                // getLinks returned an ID with no view link, so the view is inconsistent and the
                // snapshot is aborted.
                if (collectionViewLink == null) {
                    throw new GraphStoreException("The linkID '" + viewLink + "' is not a view link");
                }
                viewLinksSnapShot.put(viewLink, collectionViewLink);
            }
            final ViewEntity viewEntity = viewEntities.get(touchedViewEntity);
            if (viewEntity == null) {
                throw new GraphStoreException("The entityID '" + touchedViewEntity + "' is not a view entity");
            }
            viewEntitiesSnapShot.put(touchedViewEntity, viewEntity);
        }

    }

    /**
     * Expands the snapshot's view entities and links into their model entities
     * and links, taking the incoming model mods into account.
     */
    static void uncollectViewSnapShot(final InMemoryCollectionNodes collectionNodes,
            final Map<EntityID, ViewEntity> viewEntitiesSnapShot,
            final Map<LinkID, ViewLink> viewLinksSnapShot,
            final Map<EntityID, EntityLinks> uncollectedEntities,
            final Map<LinkID, LinkEntityIDs> uncollectedLinks,
            final GraphStructureMods incomingModelMods, final boolean recollectEntireGraph) throws GraphStoreException {

        GraphStructureReader modelStructureReader = collectionNodes.getModelStructureReader();

        final Map<LinkID, LinkEntityIDs> linksRemoved = incomingModelMods.getLinksRemoved();
        final Set<EntityID> entitiesRemoved = incomingModelMods.getEntitiesRemoved();
        final Set<EntityID> entitiesAdded = incomingModelMods.getEntitiesAdded();
        
        // Every model entity the snapshot covers: collection members are expanded, and a plain
        // entity stands for itself.
        final Set<EntityID> snapshotUncollectedModelEntityIDsWithMods = new HashSet<>();
        for (Map.Entry<EntityID, ViewEntity> entry : viewEntitiesSnapShot.entrySet()) {
            EntityID entity = entry.getKey();
            ViewEntity viewEntity = entry.getValue();
            if (viewEntity.isCollection()) {
                snapshotUncollectedModelEntityIDsWithMods.addAll(viewEntity.getCollection());
            } else {
                snapshotUncollectedModelEntityIDsWithMods.add(entity);
            }
        }
        // Pre-mod membership, used below for link endpoints so links whose endpoints the mods
        // remove still count as inside. For example, with snapshot {A,B}, mods removing B and
        // adding D give a pre-mod set {A,B} and a with-mods set {A,D}.
        Set<EntityID> snapshotUncollectedModelEntityIDs = new HashSet<>(snapshotUncollectedModelEntityIDsWithMods);
        snapshotUncollectedModelEntityIDsWithMods.removeAll(entitiesRemoved);
        snapshotUncollectedModelEntityIDsWithMods.addAll(entitiesAdded);

        // Loads the whole model structure once, so the per-entity linkLookup calls below read from
        // maps instead of querying the reader again.
        Set<EntityID> modelEntities = modelStructureReader.getEntities();
        Map<EntityID, Set<LinkID>> incoming = modelStructureReader.getIncoming(modelEntities);
        Map<EntityID, Set<LinkID>> outgoing = modelStructureReader.getOutgoing(modelEntities);
        Set<LinkID> modelLinks = modelStructureReader.getLinks();
        Map<LinkID, LinkEntityIDs> modelLinkEntities = modelStructureReader.getEntities(modelLinks);

        for (Map.Entry<EntityID, ViewEntity> entry : viewEntitiesSnapShot.entrySet()) {
            EntityID entity = entry.getKey();
            ViewEntity viewEntity = entry.getValue();

            if (viewEntity.isCollection()) {
                // Collection members get identity links from the precomputed maps, skipping
                // removed ones; a plain entity goes through the boundary-aware lookup.
                uncollectedEntities.putAll(linkLookup(viewEntity.getCollection(), entitiesRemoved, incoming, outgoing));
            } else {
                if (!entitiesRemoved.contains(entity)) {
                    uncollectedEntities.put(entity, linkLookup(collectionNodes, modelStructureReader, snapshotUncollectedModelEntityIDsWithMods, entity, recollectEntireGraph, incoming, outgoing, modelLinkEntities));
                }
            }
        }

        Set<LinkID> linksToRemovedFromSnapshotView = new HashSet<>();
        for (Map.Entry<LinkID, ViewLink> entry : viewLinksSnapShot.entrySet()) {
            LinkID viewLinkId = entry.getKey();
            ViewLink viewLink = entry.getValue();
            LinkEntityIDs entities = viewLink.getEntities();
            // Each model link inside a collected view link is checked on its own. Removed links
            // take their endpoints from the mods, and the others take theirs from the model
            // reader.
            if (viewLink.isCollection()) {
                for (LinkID collectedLink : viewLink.getCollection()) {
                    final LinkEntityIDs removedLinkEntities = linksRemoved.get(collectedLink);
                    if (removedLinkEntities != null) {
                        // Kept only when both endpoints were covered before the mods, so a removed
                        // link can still be added here; applyIncommingMods drops it afterwards. If
                        // any member leaves the region, the whole view link is dropped from the
                        // snapshot.
                        if (snapshotUncollectedModelEntityIDs.contains(removedLinkEntities.getSourceID())
                                && snapshotUncollectedModelEntityIDs.contains(removedLinkEntities.getTargetID())) {
                            uncollectedLinks.put(collectedLink, removedLinkEntities);
                        } else {
                            linksToRemovedFromSnapshotView.add(viewLinkId);
                        }
                    } else {
                        entities = modelStructureReader.getEntities(collectedLink);
                        if (snapshotUncollectedModelEntityIDs.contains(entities.getSourceID())
                                && snapshotUncollectedModelEntityIDs.contains(entities.getTargetID())) {
                            uncollectedLinks.put(collectedLink, entities);
                        } else {
                            linksToRemovedFromSnapshotView.add(viewLinkId);
                        }
                    }
                }
            } else {
                // A plain view link is judged by the endpoints stored on it.
                if (snapshotUncollectedModelEntityIDs.contains(entities.getSourceID())
                        && snapshotUncollectedModelEntityIDs.contains(entities.getTargetID())) {
                    uncollectedLinks.put(viewLinkId, entities);
                } else {
                    linksToRemovedFromSnapshotView.add(viewLinkId);
                }
            }
        }
        // Removal waits until after the loop, because changing viewLinksSnapShot while iterating
        // its entry set would throw ConcurrentModificationException.
        viewLinksSnapShot.keySet().removeAll(linksToRemovedFromSnapshotView);
    }

    /**
     * Copies the uncollected maps into the with-mods maps, adds the mods' entities and links, then
     * removes the removed ones. Since removal comes last, an ID both added and removed ends up
     * absent. Added entities get identity view links from linkLookup, with no removal filter.
     */
    static void applyIncommingMods(final InMemoryCollectionNodes collectionNodes,
            Map<EntityID, EntityLinks> uncollectedEntities,
            Map<LinkID, LinkEntityIDs> uncollectedLinks,
            Map<EntityID, EntityLinks> uncollectedEntitiesWithMods,
            Map<LinkID, LinkEntityIDs> uncollectedLinksWithMods,
            final GraphStructureMods modelMods) throws GraphStoreException {

        GraphStructureReader modelStructureReader = collectionNodes.getModelStructureReader();

        uncollectedEntitiesWithMods.putAll(uncollectedEntities);
        uncollectedEntitiesWithMods.putAll(linkLookup(modelStructureReader, modelMods.getEntitiesAdded(), null));
        // An empty removal set skips the removal pass.
        if (!modelMods.getEntitiesRemoved().isEmpty()) {
            uncollectedEntitiesWithMods.keySet().removeAll(modelMods.getEntitiesRemoved());
        }

        uncollectedLinksWithMods.putAll(uncollectedLinks);
        // Endpoints of added links are read from the current model structure.
        uncollectedLinksWithMods.putAll(modelStructureReader.getEntities(modelMods.getLinksAdded()));
        if (!modelMods.getLinksRemoved().isEmpty()) {
            uncollectedLinksWithMods.keySet().removeAll(modelMods.getLinksRemoved().keySet());
        }

    }
}
