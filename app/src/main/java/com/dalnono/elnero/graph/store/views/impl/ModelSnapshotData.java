/*
 * Holds the inputs and results of one collection pass: per-entity caches for pinned state,
 * skeleton, type and neighbour count, the read-only model entities and links to collect, and the
 * view entities and links that collect strategies register. Each registration also records a
 * reverse index from every model ID in the item's collection to the item's own ID, which
 * isEntityCollected and getCollectionEntity read. After collecting, updateCollections merges the
 * results into the caller's view maps and reverse indexes, and updateViewMods turns the difference
 * against the pre-collection snapshot into added and removed entries. When the view mods are null,
 * as set by the second constructor, markEntityAsUpdated records no collection counts.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.CollectionMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.views.collect.CollectionSettings;
import com.dalnono.elnero.graph.store.views.collect.CollectionTutorialAction;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.actions.SystemAction;

/**
 * Snapshot of the model data used while collecting, together with the
 * view entities and links collected from it. The resulting changes are
 * recorded in the view mods.
 */
public class ModelSnapshotData  {

    private static final Logger LOG = Logger.getLogger(ModelSnapshotData.class.getName());
    
    /**
     * Per-entity lookups supplied by the caller and stored as given, not copied; the getters below
     * throw when an entity has no entry.
     */
    private final Map<EntityID, Boolean> _modelEntityPinnedCache;
    private final Map<EntityID, ElneroEntity> _modelEntitySkeletonCache;
    private final Map<EntityID, String> _modelEntityTypeCache;
    /**
     * Filled only through setNeighbourCount, so it holds counts for just the entities a strategy
     * has computed.
     */
    private final Map<EntityID, Integer> _modelEntityNeighboursCache = new HashMap<>();
    /**
     * Returned by getMinEntityCountForCollection whatever entity type is asked for.
     */
    private final int _minEntityCountForCollection;
    private final boolean _recollectingEntireGraph;
    /**
     * The view entities as they were before this pass; addToCollectedViewEntities compares a
     * collection's old members with its new ones through this map.
     */
    private final Map<EntityID, ViewEntity> _viewEntities ;
    /**
     * May be null when built through the second constructor; markEntityAsUpdated checks for that
     * before use.
     */
    private final GraphStructureMods _viewMods;
    /**
     * Both snapshot maps are read-only wrappers over the caller's maps, so changes the caller
     * makes to them later are still seen here.
     */
    private final Map<EntityID, EntityLinks> _modelEntitiesToCollect;
    private final Map<LinkID, LinkEntityIDs> _modelLinksToCollect;
    /**
     * Reverse index from each member model link to the ID of the collected view link that contains
     * it.
     */
    private final Map<LinkID, LinkID> _modelLinkToCollectionLink = new HashMap<>();
    /**
     * Collected view links by ID; values are null for IDs reserved by the second constructor until
     * a real link is added.
     */
    private final Map<LinkID, ViewLink> _collectedViewLinks = new HashMap<>();
    /**
     * Reverse index from each member model entity to the ID of the collected view entity that
     * contains it.
     */
    private final Map<EntityID, EntityID> _modelEntityToCollectionEntity = new HashMap<>();
    private final Map<EntityID, ViewEntity> _collectedViewEntities = new HashMap<>();

    /**
     * The pinned, skeleton and type maps are shared with the caller; only the two snapshot maps
     * are wrapped read-only.
     */
    public ModelSnapshotData(
        GraphStructureMods viewMods,
        Map<EntityID, ViewEntity> viewEntities,
            Map<EntityID, Boolean> modelEntitiesToCollectPinnedStatus,
        Map<EntityID, ElneroEntity> modelEntitiesToCollectEntitySkeletons, 
        Map<EntityID, String> modelEntityTypeCache,
        int minEntityCountForCollection,
        boolean recollectingEntireGraph,
        Map<EntityID, EntityLinks> modelEntitiesToCollect, 
        Map<LinkID, LinkEntityIDs> modelLinksToCollect
    ) {
        _viewMods = viewMods;
        _viewEntities = viewEntities;
        _modelEntityPinnedCache = modelEntitiesToCollectPinnedStatus;
        _modelEntitySkeletonCache = modelEntitiesToCollectEntitySkeletons;
        _modelEntityTypeCache = modelEntityTypeCache;
        _minEntityCountForCollection = minEntityCountForCollection;
        _recollectingEntireGraph = recollectingEntireGraph;
        _modelEntitiesToCollect = Collections.unmodifiableMap(modelEntitiesToCollect);
        _modelLinksToCollect = Collections.unmodifiableMap(modelLinksToCollect);
    }

    public ModelSnapshotData(
            Map<EntityID, Boolean> modelEntitiesToCollectPinnedStatus, 
            Map<EntityID, ElneroEntity> modelEntitiesToCollectEntitySkeletons, 
            Map<EntityID, String> modelEntityTypeCache,
            int minEntityCountForCollection,
            Set<EntityID> collectionEntityIDsReused,
            Set<LinkID> collectionLinkIDsReused,
            boolean recollectingEntireGraph,
            Map<EntityID, EntityLinks> modelEntitiesToCollect,
            Map<LinkID, LinkEntityIDs> modelLinksToCollect
    ) {
        // Passes no view mods and an empty previous view, so no collection counts are recorded for
        // collections added later.
        this(null,
                Collections.<EntityID, ViewEntity>unmodifiableMap(Collections.EMPTY_MAP),
                modelEntitiesToCollectPinnedStatus,
                modelEntitiesToCollectEntitySkeletons,
                modelEntityTypeCache,
                minEntityCountForCollection,
                recollectingEntireGraph,
                modelEntitiesToCollect,
                modelLinksToCollect
        );
        // Reserves each reused ID with a null value: the contains methods then report it, and a
        // later add with that ID passes the duplicate check and stores the real entity. No
        // reverse-index entries exist for reserved IDs.
        for (EntityID entityID : collectionEntityIDsReused) {
            _collectedViewEntities.put(entityID, null);
        }
        for (LinkID linkID : collectionLinkIDsReused) {
            _collectedViewLinks.put(linkID, null); //Do we really need to do this? or should we rather just keep the IDs in a Set<LinkID>?
        }
    }

    /**
     * Builds each value again with the EntityLinks copy constructor, so the returned map holds new
     * value objects and can be changed without replacing the input's values.
     */
    static Map<EntityID, EntityLinks> deepCopySnapshotEntities(final Map<EntityID, EntityLinks> map) {
        Map<EntityID, EntityLinks> ret = new HashMap<>(map.size());
        for (Entry<EntityID, EntityLinks> entry : map.entrySet()) {
            EntityID key = entry.getKey();
            EntityLinks value = entry.getValue();
            ret.put(key, new EntityLinks(value));
        }
        return ret;
    }

    /**
     * Same as deepCopySnapshotEntities, with each value rebuilt by the LinkEntityIDs copy
     * constructor.
     */
    static Map<LinkID, LinkEntityIDs> deepCopySnapshotLinks(final Map<LinkID, LinkEntityIDs> map) {
        Map<LinkID, LinkEntityIDs> ret = new HashMap<>(map.size());
        for (Entry<LinkID, LinkEntityIDs> entry : map.entrySet()) {
            LinkID key = entry.getKey();
            LinkEntityIDs value = entry.getValue();
            ret.put(key, new LinkEntityIDs(value));
        }
        return ret;
    }
    
    public Map<EntityID, EntityLinks> getModelEntitiesToCollect() {
        return _modelEntitiesToCollect;
    }

    public Map<LinkID, LinkEntityIDs> getModelLinksToCollect() {
        return _modelLinksToCollect;
    }
    
    public Map<EntityID, Integer> getModelEntityNeighboursCache() {
        return _modelEntityNeighboursCache;
    }

    /**
     * Returns null for an entity whose count was never set, so callers must not unbox it blindly.
     */
    public Integer getNeighbourCount(EntityID modelEntity) {
        return _modelEntityNeighboursCache.get(modelEntity);
    }

    public void setNeighbourCount(EntityID modelEntity, int count) {
        _modelEntityNeighboursCache.put(modelEntity, count);
    }

    /**
     * Throws rather than returning false, so the pinned map must have an entry for every entity a
     * strategy asks about.
     */
    public boolean isEntityPinned(EntityID modelEntity) throws GraphStoreException {
        Boolean pinned = _modelEntityPinnedCache.get(modelEntity);
        if (pinned == null) {
            throw new GraphStoreException("No pinned state for entityID '" + modelEntity + "'");
        }
        return pinned;
    }

    /**
     * Like isEntityPinned, a missing type is an error, not a default.
     */
    public String getEntityType(EntityID modelEntity) throws GraphStoreException {
        String type = _modelEntityTypeCache.get(modelEntity);
        if (type == null) {
            throw new GraphStoreException("No type for entityID '" + modelEntity + "'");
        }
        return type;
    }

    public ElneroEntity getEntitySkeleton(EntityID modelEntity) throws GraphStoreException {
        ElneroEntity entitySkeleton = _modelEntitySkeletonCache.get(modelEntity);
        if (entitySkeleton == null) {
            throw new GraphStoreException("No ElneroEntity for entityID '" + modelEntity + "'");
        }
        return entitySkeleton;
    }
    
    /**
     * An add and a remove of the same link within one set of mods cancel out: if the link is in
     * the added set it is only taken out of it; otherwise it is recorded as removed together with
     * its endpoints.
     */
    private void addRemovedLinkToViewMods(LinkID link, LinkEntityIDs ids) {
        if (link == null || ids == null) {
            throw new IllegalArgumentException("LinkID or LinkEntityIDs argument is null");
        }
        if (!_viewMods.getLinksAdded().remove(link)) {
            _viewMods.getLinksRemoved().put(link, ids);
        }
    }
    
    /**
     * Mirror of addRemovedLinkToViewMods: a link that was pending removal is just taken off the
     * removed map instead of being listed as added.
     */
    private void addAddedLinkToViewMods(LinkID link) {
        if (link == null) {
            throw new IllegalArgumentException("LinkID argument is null");
        }
        if (_viewMods.getLinksRemoved().remove(link) == null) {
            _viewMods.getLinksAdded().add(link);
        }
    }

    /**
     * Same cancelling rule for entities: removing one that was added in these mods just drops it
     * from the added set.
     */
    private void addRemovedEntityToViewMods(EntityID entity) {
        if (entity == null) {
            throw new IllegalArgumentException("EntityID argument is null");
        }
        if (!_viewMods.getEntitiesAdded().remove(entity)) {
            _viewMods.getEntitiesRemoved().add(entity);
        }
    }
    
    /**
     * Re-adding an entity pending removal clears the removal instead of recording an add.
     */
    private void addAddedEntityToViewMods(EntityID entity) {
        if (entity == null) {
            throw new IllegalArgumentException("EntityID argument is null");
        }
        if (!_viewMods.getEntitiesRemoved().remove(entity)) {
            _viewMods.getEntitiesAdded().add(entity);
        }
    }
    
    /**
     * The first recorded collection change shows the collection tutorial once and then turns the
     * setting off, so later calls skip it. A new CollectionMods replaces any earlier one for the
     * same entity.
     */
    private void markEntityAsUpdated(EntityID entity, int added, int removed, int total) {
        if (entity == null) {
            throw new IllegalArgumentException("EntityID argument is null");
        }
        if (_viewMods != null) {
            final CollectionSettings settings = CollectionSettings.getDefault();
            if (settings.isShowTutorial()) {
                final CollectionTutorialAction action = SystemAction.get(CollectionTutorialAction.class);
                action.showTutorial();
                settings.setShowTutorial(false);
            }
            _viewMods.getCollectionMods().put(entity, new CollectionMods(added,removed,total));
        }
    }

    // Accessors used to determine if certain model info is part of a ViewEntity
    
    boolean isLinkCollected(LinkID modelLink) {
        return _modelLinkToCollectionLink.containsKey(modelLink);
    }

    LinkID getCollectionLink(LinkID modelLink) {
        return _modelLinkToCollectionLink.get(modelLink);
    }

    /**
     * Adding an equal ViewLink under an ID already present is ignored, and a different one throws;
     * a null placeholder counts as absent. A model link already mapped to another collection is
     * remapped to this one.
     */
    public void addToCollectedViewLinks(LinkID link, ViewLink viewLink) {

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Added link {0} -> {1}", new Object[]{link.toString(), viewLink.toString()});
        }

        ViewLink collectionViewLink = _collectedViewLinks.get(link);
        if (collectionViewLink != null) {
            if (collectionViewLink.equals(viewLink)) {
                LOG.fine("Link already added not adding it again");
                return; // don't add it twice
            } else {
                throw new IllegalArgumentException("Cannot readd a link (collection or plain) with a different view");
            }
        }

        _collectedViewLinks.put(link, viewLink);
        for (LinkID linkID : viewLink.getCollection()) {
            _modelLinkToCollectionLink.put(linkID, link);
        }
    }

    /**
     * Also drops the reverse-index entries of the link's members; a reserved ID with a null value
     * is removed without touching the index.
     */
    void removeCollectedViewLink(LinkID link) {
        ViewLink vl = _collectedViewLinks.remove(link);
        if (vl != null) {
            for (LinkID linkId : vl.getCollection()) {
                _modelLinkToCollectionLink.remove(linkId);
            }
        }
    }

    void removeCollectedViewLinks(Collection<LinkID> links) {
        for (LinkID link : links) {
            removeCollectedViewLink(link);
        }
    }

    boolean isEntityCollected(EntityID modelEntity) {
        return _modelEntityToCollectionEntity.containsKey(modelEntity);
    }

    EntityID getCollectionEntity(EntityID modelEntity) {
        return _modelEntityToCollectionEntity.get(modelEntity);
    }

    /**
     * Same duplicate rules as addToCollectedViewLinks; for a collection it also records how its
     * membership changed against the previous view.
     */
    public void addToCollectedViewEntities(EntityID entity, ViewEntity viewEntity) {

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Added entity {0} -> {1}", new Object[]{entity.toString(), viewEntity.toString()});
        }

        ViewEntity collectionViewEntity = _collectedViewEntities.get(entity);
        if (collectionViewEntity != null) {
            if (collectionViewEntity.equals(viewEntity)) {
                LOG.fine("Entity already added not adding it again");
                return;
            } else {
                throw new IllegalArgumentException("Cannot read an entity (collection or plain) with a different view");
            }
        }

        _collectedViewEntities.put(entity, viewEntity);
        for (EntityID entityID : viewEntity.getCollection()) {
            _modelEntityToCollectionEntity.put(entityID, entity);
        }
        
        // Update the view mods if we are adding to a merged collection
        if (viewEntity.isCollection()) {
            ViewEntity ve = _viewEntities.get(entity);
            if (ve != null) {
                Set<EntityID> entitiesBefore = ve.getCollection();
                Set<EntityID> entitiesAfter = viewEntity.getCollection();
                Set<EntityID> commonEntities = new HashSet<>(entitiesBefore);
                commonEntities.retainAll(entitiesAfter);
                int beforeCount = entitiesBefore.size();
                int afterCount = entitiesAfter.size();
                int commonCount = commonEntities.size();
                if (beforeCount != afterCount || beforeCount != commonCount) {
                    int added = afterCount - commonCount;
                    int removed = beforeCount - commonCount;
                    int total = afterCount;
                    this.markEntityAsUpdated(entity, added, removed, total);
                }
            } else {
                Set<EntityID> entitiesAfter = viewEntity.getCollection();
                int afterCount = entitiesAfter.size();
                this.markEntityAsUpdated(entity, afterCount, 0, afterCount);
            }
        }

    }

    /**
     * Also discards any collection count recorded for this ID, so a removed collection leaves no
     * count behind.
     */
    void removeCollectedViewEntity(EntityID entity) {
        if (_viewMods != null) {
            _viewMods.getCollectionMods().remove(entity);
        }
        ViewEntity ve = _collectedViewEntities.remove(entity);
        if (ve != null) {
            for (EntityID entityID : ve.getCollection()) {
                _modelEntityToCollectionEntity.remove(entityID);
            }
        }
    }

    void removeCollectedViewEntities(Collection<EntityID> entities) {
        for (EntityID entity : entities) {
            removeCollectedViewEntity(entity);
        }
    }

    /**
     * Read-only views over the live maps, so they reflect later additions and removals.
     */
    Map<LinkID, ViewLink> getCollectedViewLinks() {
        return Collections.unmodifiableMap(_collectedViewLinks);
    }

    Map<EntityID, ViewEntity> getCollectedViewEntities() {
        return Collections.unmodifiableMap(_collectedViewEntities);
    }

    public boolean collectedViewEntitiesContains(EntityID viewEntity) {
        return _collectedViewEntities.containsKey(viewEntity);
    }

    public boolean collectedViewLinksContains(LinkID viewLink) {
        return _collectedViewLinks.containsKey(viewLink);
    }

    /**
     * Removes through keySet, which writes through to the caller's map: a collection clears each
     * member's entry, a plain entity clears its own.
     */
    private void removeEntities(Map<EntityID, EntityID> modelEntityToViewEntity, Map<EntityID, ViewEntity> toRemove) {
        Set<EntityID> keySet = modelEntityToViewEntity.keySet();
        for (Entry<EntityID, ViewEntity> entry : toRemove.entrySet()) {
            EntityID key = entry.getKey();
            ViewEntity value = entry.getValue();
            if (value.isCollection()) {
                keySet.removeAll(value.getCollection());
            } else {
                keySet.remove(key);
            }
        }
    }

    /**
     * A plain entity maps to itself; each member of a collection maps to the collection's ID.
     */
    private void addEntities(Map<EntityID, EntityID> modelEntityToViewEntity, Map<EntityID, ViewEntity> toAdd) {
        for (Entry<EntityID, ViewEntity> entry : toAdd.entrySet()) {
            EntityID key = entry.getKey();
            ViewEntity value = entry.getValue();
            if (value.isCollection()) {
                for (EntityID entityID : value.getCollection()) {
                    modelEntityToViewEntity.put(entityID, key);
                }
            } else {
                modelEntityToViewEntity.put(key, key);
            }
        }
    }

    /**
     * Link counterpart of removeEntities, removing through the key set.
     */
    private void removeLinks(Map<LinkID, LinkID> modelLinkToViewLink, Map<LinkID, ViewLink> toRemove) {
        Set<LinkID> keySet = modelLinkToViewLink.keySet();
        for (Entry<LinkID, ViewLink> entry : toRemove.entrySet()) {
            LinkID key = entry.getKey();
            ViewLink value = entry.getValue();
            if (value.isCollection()) {
                keySet.removeAll(value.getCollection());
            } else {
                keySet.remove(key);
            }
        }
    }

    /**
     * Link counterpart of addEntities.
     */
    private void addLinks(Map<LinkID, LinkID> modelLinkToViewLink, Map<LinkID, ViewLink> toAdd) {
        for (Entry<LinkID, ViewLink> entry : toAdd.entrySet()) {
            LinkID key = entry.getKey();
            ViewLink value = entry.getValue();
            if (value.isCollection()) {
                for (LinkID linkID : value.getCollection()) {
                    modelLinkToViewLink.put(linkID, key);
                }
            } else {
                modelLinkToViewLink.put(key, key);
            }
        }
    }

    /**
     * Snapshot keys are removed before the collected items are put, so an ID found in both ends
     * with the collected value and IDs dropped by the pass disappear. Reverse-index removal also
     * runs before addition, so a member kept in the new result gets its new mapping instead of
     * being deleted afterwards.
     */
    public void updateCollections(
        Map<EntityID, ViewEntity> viewEntities,
        Map<LinkID, ViewLink> viewLinks, 
        Map<EntityID, ViewEntity> viewEntitiesSnapShot, 
        Map<LinkID, ViewLink> viewLinksSnapShot,
        Map<EntityID, EntityID> modelEntityToViewEntity,
        Map<LinkID, LinkID> modelLinkToViewLink,
        Set<EntityID> viewEntitiesWithoutLinks
    ) {
        // Remove the snapshot entries/links that are added later again.
        viewEntities.keySet().removeAll(viewEntitiesSnapShot.keySet());
        viewLinks.keySet().removeAll(viewLinksSnapShot.keySet());

        viewEntities.putAll(_collectedViewEntities);
        viewLinks.putAll(_collectedViewLinks);
        
        removeEntities(modelEntityToViewEntity, viewEntitiesSnapShot);
        addEntities(modelEntityToViewEntity, _collectedViewEntities);
        removeLinks(modelLinkToViewLink, viewLinksSnapShot);
        addLinks(modelLinkToViewLink, _collectedViewLinks);
        
        // Every snapshot entity is dropped first, then each collected entity with neither view nor
        // model links is put back.
        viewEntitiesWithoutLinks.removeAll(viewEntitiesSnapShot.keySet());
        // add back any collected entities that have no links
        for (Entry<EntityID, ViewEntity> entry : _collectedViewEntities.entrySet()) {
            EntityID possibleEntityWithoutLinks = entry.getKey();
            ViewEntity value = entry.getValue();
            if (!value.getAllLinks().hasViewOrModelLinks()) {
                viewEntitiesWithoutLinks.add(possibleEntityWithoutLinks);
            }
        }
    }
    
    /**
     * Diffs the collected IDs against the snapshot: IDs only in the collected maps are added, IDs
     * only in the snapshot are removed, with the cancelling rules of the helpers above. Removed
     * links take their endpoints from the snapshot's ViewLink.
     */
    public void updateViewMods(
            Map<EntityID, ViewEntity> viewEntitiesSnapShot, 
            Map<LinkID, ViewLink> viewLinksSnapShot
    ) {
        for (EntityID entNew : _collectedViewEntities.keySet()) {
            if (!viewEntitiesSnapShot.containsKey(entNew)) {
                this.addAddedEntityToViewMods(entNew);
            }
        }
        for (EntityID entOld : viewEntitiesSnapShot.keySet()) {
            if (!_collectedViewEntities.containsKey(entOld)) {
                this.addRemovedEntityToViewMods(entOld);
            }
        }
        for (LinkID lnkNew : _collectedViewLinks.keySet()) {
            if (!viewLinksSnapShot.containsKey(lnkNew)) {
                this.addAddedLinkToViewMods(lnkNew);
            }
        }

        for (LinkID lnkOld : viewLinksSnapShot.keySet()) {
            if (!_collectedViewLinks.containsKey(lnkOld)) {
                this.addRemovedLinkToViewMods(lnkOld, viewLinksSnapShot.get(lnkOld).getEntities());
            }
        }
    }

    /**
     * The entity type is not used; every type gets the same threshold.
     */
    public int getMinEntityCountForCollection(String entityType) {
        return _minEntityCountForCollection;
    }

    public boolean isRecollectingEntireGraph() {
        return _recollectingEntireGraph;
    }
}
