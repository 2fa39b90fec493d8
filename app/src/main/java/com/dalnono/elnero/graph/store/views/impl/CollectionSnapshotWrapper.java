/*
 * Runs a wrapped collection rule on a reduced snapshot and merges its results back into the
 * caller's state. collect first builds new entity and link maps from the caller's entities and
 * links and from every collection entity and link already in the ModelSnapshotData, plus a new
 * ModelSnapshotData over them. The wrapped rule then works only on these copies. Afterwards the
 * caller's maps are trimmed and their view links refilled from the rule's result, and the rule's
 * collections are merged into the original ModelSnapshotData with nested collections flattened.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Wraps a collection rule and creates a collection snapshot with only the
 * necessary ids that might be affected by the wrapped collection rule and then
 * merges the results of the wrapped collection rule with the collection
 * structures.
 *
 * @see ModelSnapshotData & ViewEntity
 */
class CollectionSnapshotWrapper implements CollectStrategy {

    /**
     * collect hands this rule the snapshot built here, and determineTouchedViewEntities passes
     * straight through to it.
     */
    private final CollectStrategy _collectionRule;
    /**
     * Maps handed to the wrapped rule, replaced on every collect call; after the rule runs they
     * decide which of the caller's entities and links survive.
     */
    private Map<EntityID, EntityLinks> _newEntitySnapshot;
    private Map<LinkID, LinkEntityIDs> _newLinkSnapshot;
    /**
     * The next four fields are the inputs for the new ModelSnapshotData and cover both the
     * caller's entities and existing collection entities.
     */
    private Map<EntityID, Boolean> _modelEntitiesToCollectPinnedStatus;
    private Map<EntityID, ElneroEntity> _modelEntitiesToCollectEntitySkeletons;
    private Map<EntityID, String> _modelEntityTypeCache;
    private int _minEntityCountForCollection;
    /**
     * The snapshot the wrapped rule sees; updateMsd reads the collections the rule recorded in it.
     */
    private ModelSnapshotData _newMsd;

    CollectionSnapshotWrapper(CollectStrategy rule) {
        this._collectionRule = rule;
    }

    private void createNewShapshot(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links) throws GraphStoreException {

        Map<EntityID, ViewEntity> collectionViewEntities = msd.getCollectedViewEntities();
        Map<LinkID, ViewLink> collectedViewLinks = msd.getCollectedViewLinks();

        this._newEntitySnapshot = new HashMap<>(entities.size() + collectionViewEntities.size());
        // A copy of the caller's links, so the rule can remove entries without touching the
        // caller's map before updateEntitiesAndLinks runs.
        this._newLinkSnapshot = new HashMap<>(links);
        this._modelEntitiesToCollectPinnedStatus = new HashMap<>(entities.size() + collectionViewEntities.size());
        this._modelEntitiesToCollectEntitySkeletons = new HashMap<>(entities.size() + collectionViewEntities.size());
        this._modelEntityTypeCache = new HashMap<>(entities.size() + collectionViewEntities.size());
        this._minEntityCountForCollection = msd.getMinEntityCountForCollection(null);

        for (Map.Entry<EntityID, EntityLinks> entry : entities.entrySet()) {
            EntityID modelEntity = entry.getKey();
            EntityLinks entLinks = entry.getValue();
            Set<LinkID> viewIncomingLinks = entLinks.getViewIncomingLinks();
            Set<LinkID> viewOutgoingLinks = entLinks.getViewOutgoingLinks();
            // Four separate set copies, with the incoming and outgoing view sets each supplied
            // twice, so the rule can edit this entity's links without changing the caller's
            // EntityLinks.
            EntityLinks newEntLinks = new EntityLinks(new HashSet<>(viewIncomingLinks),
                    new HashSet<>(viewOutgoingLinks),
                    new HashSet<>(viewIncomingLinks),
                    new HashSet<>(viewOutgoingLinks));
            this._newEntitySnapshot.put(modelEntity, newEntLinks);
            this._modelEntitiesToCollectPinnedStatus.put(modelEntity, msd.isEntityPinned(modelEntity));
            this._modelEntitiesToCollectEntitySkeletons.put(modelEntity, msd.getEntitySkeleton(modelEntity));
            this._modelEntityTypeCache.put(modelEntity, msd.getEntityType(modelEntity));
        }

        for (Map.Entry<EntityID, ViewEntity> entry : collectionViewEntities.entrySet()) {
            EntityID collectionEntity = entry.getKey();
            ViewEntity viewEntity = entry.getValue();
            EntityLinks entLinks = viewEntity.getAllLinks();
            Set<LinkID> viewIncomingLinks = entLinks.getViewIncomingLinks();
            Set<LinkID> viewOutgoingLinks = entLinks.getViewOutgoingLinks();
            // Unlike the caller's entities, these sets are passed as they are, not copied.
            EntityLinks newEntLinks = new EntityLinks(viewIncomingLinks,
                    viewOutgoingLinks,
                    viewIncomingLinks,
                    viewOutgoingLinks);
            this._newEntitySnapshot.put(collectionEntity, newEntLinks);
            this._modelEntitiesToCollectPinnedStatus.put(collectionEntity, true); // TODO is this correct?
            // Collection entities get a null skeleton and take their type from the view entity
            // instead of from msd.
            this._modelEntitiesToCollectEntitySkeletons.put(collectionEntity, null);
            this._modelEntityTypeCache.put(collectionEntity, viewEntity.getType());
        }

        // Existing collection links join the link snapshot with their endpoint IDs, next to the
        // caller's links.
        for (Map.Entry<LinkID, ViewLink> entry : collectedViewLinks.entrySet()) {
            LinkID collectionLink = entry.getKey();
            ViewLink viewLink = entry.getValue();
            LinkEntityIDs values = viewLink.getEntities();
            this._newLinkSnapshot.put(collectionLink, values);
        }

        // The rule gets _newEntitySnapshot and _newLinkSnapshot directly, while this
        // ModelSnapshotData gets them through deepCopySnapshotEntities and deepCopySnapshotLinks;
        // the existing collection IDs and the recollect flag carry over from msd.
        this._newMsd = new ModelSnapshotData(_modelEntitiesToCollectPinnedStatus,
                _modelEntitiesToCollectEntitySkeletons,
                _modelEntityTypeCache,
                _minEntityCountForCollection,
                collectionViewEntities.keySet(),
                collectedViewLinks.keySet(),
                msd.isRecollectingEntireGraph(),
                ModelSnapshotData.deepCopySnapshotEntities(_newEntitySnapshot),
                ModelSnapshotData.deepCopySnapshotLinks(_newLinkSnapshot));
    }

    /**
     * Expects the same maps that were passed to createNewShapshot. An entity or link missing from
     * the snapshot after the rule ran is removed through the iterator, which avoids a
     * ConcurrentModificationException. Entities that the rule added to the snapshot are not copied
     * in.
     */
    private void updateEntitiesAndLinks(Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links) {

        for (Iterator<EntityID> iter = entities.keySet().iterator(); iter.hasNext();) {
            EntityID key = iter.next();
            EntityLinks enLinksNew = _newEntitySnapshot.get(key);
            if (enLinksNew == null) {
                iter.remove();
                continue;
            }
            EntityLinks entLinksToModify = entities.get(key);
            // The caller's EntityLinks object is kept, and only its view sets are refilled from
            // the snapshot.
            entLinksToModify.clearView();
            entLinksToModify.getViewIncomingLinks().addAll(enLinksNew.getViewIncomingLinks());
            entLinksToModify.getViewOutgoingLinks().addAll(enLinksNew.getViewOutgoingLinks());
        }

        for (Iterator<LinkID> iter = links.keySet().iterator(); iter.hasNext();) {
            LinkID key = iter.next();
            LinkEntityIDs newLinkIds = _newLinkSnapshot.get(key);
            if (newLinkIds == null) {
                iter.remove();
            }
        }
    }

    /**
     * Each value is copied into a new map, so removals from msd during updateMsd do not change the
     * lookup table built from it.
     */
    private Map<LinkID, ViewLink> deepCopyViewLinks(Map<LinkID, ViewLink> links) {
        Map<LinkID, ViewLink> map = new HashMap<>(links.size());
        for (Map.Entry<LinkID, ViewLink> e : links.entrySet()) {
            LinkID key = e.getKey();
            ViewLink value = e.getValue();
            map.put(key, new ViewLink(value));
        }
        return map;
    }

    private Map<EntityID, ViewEntity> deepCopyViewEntities(Map<EntityID, ViewEntity> entities) {
        Map<EntityID, ViewEntity> map = new HashMap<>(entities.size());
        for (Map.Entry<EntityID, ViewEntity> e : entities.entrySet()) {
            EntityID key = e.getKey();
            ViewEntity value = e.getValue();
            map.put(key, new ViewEntity(value));
        }
        return map;
    }

    // Merges the wrapped rule's collections into msd, replacing nested
    // collections by the items they already contain.
    private void updateMsd(ModelSnapshotData msd) {
        // The collections the wrapped rule recorded in _newMsd.
        Map<EntityID, ViewEntity> newCVE = _newMsd.getCollectedViewEntities();
        Map<LinkID, ViewLink> newCVL = _newMsd.getCollectedViewLinks();

        // Taken before the loop, so flattening works on the collections as they stood before this
        // merge; a collection merged earlier in this loop is not expanded into a later one.
        Map<EntityID, ViewEntity> cve = deepCopyViewEntities(msd.getCollectedViewEntities());
        Map<LinkID, ViewLink> cvl = deepCopyViewLinks(msd.getCollectedViewLinks());
        for (Map.Entry<EntityID, ViewEntity> entry : newCVE.entrySet()) {
            EntityID ent = entry.getKey();
            ViewEntity viewEnt = entry.getValue();
            // A null entry is accepted only for an ID that msd already held as a collection, and
            // that ID is left unchanged; any other null throws IllegalStateException.
            if (viewEnt == null) {
                if (cve.containsKey(ent)) {
                    continue;
                } else {
                    throw new IllegalStateException("Wrapped rule tried to reuse a Collection EntityID "
                            + ent
                            + " that was already reused by a previous rule");
                }
            }

            // Flattening goes one level deep: each member that is an existing collection is
            // replaced by its members, e.g. existing C1 = {a, b} and new C2 = {C1, c} give C2 =
            // {a, b, c}. Changes are gathered first and applied after the loop, because editing
            // the set while iterating it would break the loop.
            Set<EntityID> collection = viewEnt.getCollection();
            Set<EntityID> toAdd = new HashSet<>();
            List<EntityID> toRemove = new LinkedList<>();
            for (EntityID innerEnt : collection) {

                ViewEntity innerViewEnt = cve.get(innerEnt);
                if (innerViewEnt != null) {
                    toRemove.add(innerEnt);
                    toAdd.addAll(innerViewEnt.getCollection());
                }
            }

            collection.removeAll(toRemove);
            collection.addAll(toAdd);

            // Absorbed collections leave msd, and ent is removed and re-added so that the
            // flattened view entity replaces any older entry.
            msd.removeCollectedViewEntities(toRemove);
            msd.removeCollectedViewEntity(ent);
            msd.addToCollectedViewEntities(ent, viewEnt);

            // The entity's model incoming and outgoing link sets get the same one-level expansion
            // against the existing collected links.
            EntityLinks linksToModify = viewEnt.getAllLinks();
            Set<LinkID> modelIncomingLinksToModify = linksToModify.getModelIncomingLinks();
            Set<LinkID> modelOutgoingLinksToModify = linksToModify.getModelOutgoingLinks();

            Set<LinkID> incomingLinksToAdd = new HashSet<>();
            List<LinkID> incomingLinksToRemove = new LinkedList<>();
            Set<LinkID> outgoingLinksToAdd = new HashSet<>();
            List<LinkID> outgoingLinksToRemove = new LinkedList<>();

            for (LinkID modelIncomingLink : modelIncomingLinksToModify) {
                ViewLink innerViewLink = cvl.get(modelIncomingLink);
                if (innerViewLink != null) {
                    incomingLinksToRemove.add(modelIncomingLink);
                    incomingLinksToAdd.addAll(innerViewLink.getCollection());
                }
            }

            for (LinkID modelOutgoingLink : modelOutgoingLinksToModify) {
                ViewLink innerViewLink = cvl.get(modelOutgoingLink);
                if (innerViewLink != null) {
                    outgoingLinksToRemove.add(modelOutgoingLink);
                    outgoingLinksToAdd.addAll(innerViewLink.getCollection());
                }
            }

            modelIncomingLinksToModify.removeAll(incomingLinksToRemove);
            modelIncomingLinksToModify.addAll(incomingLinksToAdd);
            modelOutgoingLinksToModify.removeAll(outgoingLinksToRemove);
            modelOutgoingLinksToModify.addAll(outgoingLinksToAdd);
        }

        // Links are merged like entities: null only for an existing ID, one-level flattening
        // against cvl, then replacement in msd.
        for (Map.Entry<LinkID, ViewLink> entry : newCVL.entrySet()) {
            LinkID link = entry.getKey();
            ViewLink viewLink = entry.getValue();
            if (viewLink == null) {
                if (cvl.containsKey(link)) {
                    continue;
                } else {
                    throw new IllegalStateException("Wrapped rule tried to reuse a Collection LinkID "
                            + link
                            + " that was already reused by a previous rule");
                }
            }

            Set<LinkID> collection = viewLink.getCollection();
            Set<LinkID> toAdd = new HashSet<>();
            List<LinkID> toRemove = new LinkedList<>();

            for (LinkID innerLink : collection) {

                ViewLink innerViewLink = cvl.get(innerLink);
                if (innerViewLink != null) {
                    toRemove.add(innerLink);
                    toAdd.addAll(innerViewLink.getCollection());
                }
            }

            collection.removeAll(toRemove);
            collection.addAll(toAdd);

            msd.removeCollectedViewLinks(toRemove);
            msd.removeCollectedViewLink(link);
            msd.addToCollectedViewLinks(link, viewLink);
        }
    }

    /**
     * Order matters: the snapshot must exist before the rule runs, and both write-back steps read
     * what the rule left in the snapshot maps and _newMsd. The caller's entities and links are
     * changed in place.
     */
    @Override
    public void collect(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links) throws GraphStoreException {

        createNewShapshot(msd, entities, links);
        this._collectionRule.collect(_newMsd,_newEntitySnapshot , _newLinkSnapshot);
        updateEntitiesAndLinks(entities, links);
        updateMsd(msd);
    }

    @Override
    public Set<EntityID> determineTouchedViewEntities(GraphStructureMods imsm, GraphDataMods imdm) throws GraphStoreException {
        return this._collectionRule.determineTouchedViewEntities(imsm, imdm);
    }
}
