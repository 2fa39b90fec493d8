/*
 * Applies structural changes to the entity and link stores inherited from PandoraPartsWriter:
 * adding and removing entities and links, and setting pinned flags. It keeps the shared
 * StructureCache in step with those changes, covering the entity count, the per-entity incoming
 * and outgoing link sets, the link endpoints and the pin cache. Each public mutator wraps its work
 * in beginUpdate/endUpdate and records what changed in a GraphStructureMods batch that is created
 * when first needed. fireEvent then publishes that batch to listeners as a structureModified
 * property change and clears it, so the next change starts a new batch. Removals get link
 * endpoints from the reader before the stores drop the records.
 */
package com.dalnono.graph.store.pandora.structure;

import com.dalnono.graph.store.pandora.parts.PandoraPartsWriter;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.cache.FifoCache;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;
import com.velnoren.pandora.Artifact;

import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PandoraGraphStructureWriter extends PandoraPartsWriter implements GraphStructureWriter {
    private static final Logger LOG = Logger.getLogger(PandoraGraphStructureWriter.class.getName());
    private final boolean IS_CHECK_MODS = true;
    private final PandoraGraphStructureReader _reader;
    /**
     * The cache is supplied by the caller, and this writer changes its maps and counters in place
     * on every add, connect, remove and pin change.
     */
    private final StructureCache _cache;
    /**
     * Holds the changes gathered since the last fired event. Null means nothing is pending, and
     * getEventMods creates the batch on first use.
     */
    private GraphStructureMods _eventMods;

    PandoraGraphStructureWriter(GraphID graphID, PandoraGraphStructureReader reader, PropertyChangeSupport changeSupport, StructureCache cache) {
        super(graphID, changeSupport);

        _reader = reader;
        _cache = cache;
    }

    @Override
    public void endUpdate(Boolean layout) {
        if (layout != null && _eventMods != null) {
            _eventMods.setLayoutNew(layout);
        }
        super.endUpdate(layout);
    }

    @Override
    public void add(Collection<EntityID> entityIDs) throws GraphStoreException {
        try {
            beginUpdate();
            for (EntityID entityID : entityIDs) {
                add(entityID);
            }
        } finally {
            endUpdate();
        }
    }

    @Override
    public void add(EntityID entityID) throws GraphStoreException {
        try {
            beginUpdate();

            LOG.log(Level.FINE, "Add entity {0}", entityID);
            // A new entity is stored with an empty property map.
            getEntityStore().add(entityID.getValue(), Collections.EMPTY_MAP);

            GraphStructureMods event = getEventMods();
            // Adding an entity that was removed earlier in the same pending batch cancels the
            // removal instead of reporting an add. Removing and then re-adding entity 7 leaves 7
            // in neither set.
            if (!event.getEntitiesRemoved().remove(entityID)) {
                event.getEntitiesAdded().add(entityID);
            }

            // A null count means the total is not cached, so it stays unknown rather than starting
            // from 1.
            Integer count = _cache.getEntityCount();
            if (count != null) {
                _cache.setEntityCount(count + 1);
            }

            // Empty link sets mark the entity's adjacency as known, so later connect and
            // removeLink calls update them. Any existing sets for the same ID are replaced.
            _cache.getIncomingLinks().put(entityID, new HashSet<LinkID>());
            _cache.getOutgoingLinks().put(entityID, new HashSet<LinkID>());
        } catch (Exception ex) {
            throw new GraphStoreException("Could not add entity " + entityID, ex);
        } finally {
            endUpdate();
        }
    }

    @Override
    public void connect(Map<LinkID, LinkEntityIDs> linkIDs) throws GraphStoreException {
        try {
            beginUpdate();

            for (Map.Entry<LinkID, LinkEntityIDs> entry : linkIDs.entrySet()) {
                LinkID linkID = entry.getKey();
                LinkEntityIDs entityIDs = entry.getValue();
                connect(linkID, entityIDs.getSourceID(), entityIDs.getTargetID());
            }
        } finally {
            endUpdate();
        }
    }

    @Override
    public void connect(LinkID linkID, LinkEntityIDs entityIDs) throws GraphStoreException {
        try {
            beginUpdate();

            EntityID sourceID = entityIDs.getSourceID();
            EntityID targetID = entityIDs.getTargetID();
            // The link record holds the raw long IDs of its two endpoints under the source and
            // target keys, which StructureArtifactUtils.getSource and getTarget read back as Long
            // values.
            Map map = new HashMap();
            map.put(StructureMapKey.SOURCE, sourceID.getValue());
            map.put(StructureMapKey.TARGET, targetID.getValue());
            LOG.log(Level.FINE, "Add link {0} ({1}->{2})", new Object[]{linkID, sourceID, targetID});
            getLinkStore().add(linkID.getValue(), map);

            GraphStructureMods event = getEventMods();
            // getLinksRemoved is a map from link to endpoints, so a null return means the link was
            // not removed in this batch and it is reported as added. Otherwise the earlier removal
            // and this add cancel out.
            if (event.getLinksRemoved().remove(linkID) == null) {
                event.getLinksAdded().add(linkID);
            }

            // Endpoints are cached per link, so later reads can resolve source and target without
            // going to the link store.
            _cache.getLinkEntities().put(linkID, entityIDs);

            // Only adjacency sets that are already cached are updated: the target gains the link
            // as incoming and the source gains it as outgoing.
            Set<LinkID> incoming = _cache.getIncomingLinks().get(targetID);
            if (incoming != null) {
                incoming.add(linkID);
            }

            Set<LinkID> outgoing = _cache.getOutgoingLinks().get(sourceID);
            if (outgoing != null) {
                outgoing.add(linkID);
            }
        } catch (Exception ex) {
            throw new GraphStoreException("Could not add link " + linkID, ex);
        } finally {
            endUpdate();
        }
    }

    @Override
    public void connect(LinkID linkID, EntityID sourceID, EntityID targetID) throws GraphStoreException {
        connect(linkID, new LinkEntityIDs(sourceID, targetID));
    }
    
    private void addLinkToSource(EntityID sourceID, LinkID linkID) throws GraphStoreException {
        try {
            Artifact artifact = getEntityStore().getArtifact(sourceID.getValue());
            Set<Long> outLinks = StructureArtifactUtils.getOutgoingLong(artifact);
            if (outLinks.contains(linkID.getValue())) {
                throw new GraphStoreException("Unable to add link " + linkID + ", source entity already associated: " + sourceID);
            }
            outLinks.add(linkID.getValue());
            artifact.put(StructureMapKey.OUT, outLinks.toArray());
            getEntityStore().remove(sourceID.getValue());
            getEntityStore().add(sourceID.getValue(), artifact);
        } catch (Exception ex) {
            throw new GraphStoreException("Could not add link " + linkID + " to source entity " + sourceID, ex);
        }
    }

    private void addLinkToTarget(EntityID targetID, LinkID linkID) throws GraphStoreException {
        try {
            Artifact artifact = getEntityStore().getArtifact(targetID.getValue());
            Set<Long> inLinks = StructureArtifactUtils.getIncomingLong(artifact);
            if (inLinks.contains(linkID.getValue())) {
                throw new GraphStoreException("Unable to add link " + linkID + ", target entity already associated: " + targetID);
            }
            inLinks.add(linkID.getValue());
            artifact.put(StructureMapKey.IN, inLinks.toArray());
            getEntityStore().remove(targetID.getValue());
            getEntityStore().add(targetID.getValue(), artifact);
            
        } catch (Exception ex) {
            throw new GraphStoreException("Could not add link " + linkID + " to target entity " + targetID, ex);
        }
    }
    
    @Override
    public Set<LinkID> removeEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        Set<LinkID> removedLinks = new HashSet<>();
        try {
            beginUpdate();

            // These links are looked up through the reader while the entity records still exist.
            Set<LinkID> links = _reader.getLinks(entityIDs);
            if (links != null && !links.isEmpty()) {
                removedLinks.addAll(links);
                removeLinks(links, true);
            }

            // Drops cached pinned flags for these entities, so setPinnedInner will not skip a
            // later write because of a stale value.
            getPinCache().remove(entityIDs);

            for (EntityID entityID : entityIDs) {
                LOG.log(Level.FINE, "Remove entity {0}", entityID);
                getEntityStore().remove(entityID.getValue());

                GraphStructureMods event = getEventMods();
                // Mirrors add: removing an entity added in the same pending batch cancels the add
                // instead of reporting a removal.
                if (!event.getEntitiesAdded().remove(entityID)) {
                    event.getEntitiesRemoved().add(entityID);
                }

                // The cached count is not decremented. A count query recomputes it after each
                // deletion, and only when a count is cached at all.
                Integer count = _cache.getEntityCount();
                if (count != null) {
                    int newCount = (int) _reader.getEntitySearch().query().count();
                    _cache.setEntityCount(newCount);
                }
            }

        } catch (Exception ex) {
            throw new GraphStoreException("Could not remove entities " + entityIDs, ex);
        } finally {
            endUpdate();
        }
        return removedLinks;
    }

    @Override
    public void removeLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        try {
            beginUpdate();
            removeLinks(linkIDs, true);
        } finally {
            endUpdate();
        }
    }

    private void removeLinks(Collection<LinkID> linkIDs, boolean removeFromEntities) throws GraphStoreException {
        // Endpoints are resolved through the reader before any link record is deleted, because
        // removeLink needs them for the mods batch and for the cache.
        Map<LinkID, LinkEntityIDs> links = _reader.getEntities(linkIDs);
        removeLinks(links, removeFromEntities);
    }

    private void removeLinks(Map<LinkID, LinkEntityIDs> links, boolean removeFromEntities) throws GraphStoreException {
        for (Map.Entry<LinkID, LinkEntityIDs> entry : links.entrySet()) {
            LinkID linkID = entry.getKey();
            LinkEntityIDs entityIDs = entry.getValue();

            removeLink(linkID, entityIDs, removeFromEntities);
        }
    }

    /**
     * Deletes the link record first, then records the change and updates the cache from the
     * endpoints passed in, because the store no longer holds them at that point.
     */
    private void removeLink(LinkID linkID, LinkEntityIDs entityIDs, boolean removeFromEntities) throws GraphStoreException {
        try {
            getLinkStore().remove(linkID.getValue());
            
            EntityID sourceID = entityIDs.getSourceID();
            EntityID targetID = entityIDs.getTargetID();
            LOG.log(Level.FINE, "Remove link {0} ({1}->{2})", new Object[]{linkID, sourceID, targetID});

            GraphStructureMods event = getEventMods();
            // A link added in the same pending batch simply drops out of it. Otherwise the link is
            // reported as removed together with its endpoints, so listeners still know which two
            // entities it joined.
            if (!event.getLinksAdded().remove(linkID)) {
                event.getLinksRemoved().put(linkID, new LinkEntityIDs(sourceID, targetID));
            }

            // The cached endpoints are dropped along with the link record.
            _cache.getLinkEntities().remove(linkID);

            // Only cached adjacency sets change: the target loses the link from incoming and the
            // source loses it from outgoing.
            Set<LinkID> incoming = _cache.getIncomingLinks().get(targetID);
            if (incoming != null) {
                incoming.remove(linkID);
            }

            Set<LinkID> outgoing = _cache.getOutgoingLinks().get(sourceID);
            if (outgoing != null) {
                outgoing.remove(linkID);
            }

        } catch (Exception ex) {
            throw new GraphStoreException("Could not remove link " + linkID, ex);
        }
    }
    
    private void removeFromSource(EntityID sourceID, LinkID linkID) throws GraphStoreException {
        try {
            Artifact artifact = getEntityStore().getArtifact(sourceID.getValue());
            Set<Long> outLinks = StructureArtifactUtils.getOutgoingLong(artifact);
            if (outLinks == null || !outLinks.contains(linkID.getValue())) {
                throw new GraphStoreException("Source entity " + sourceID + " does not have outgoing link " + linkID);
            }
            outLinks.remove(linkID.getValue());
            
            if(outLinks.isEmpty()) {
                artifact.remove(StructureMapKey.OUT);
            } else {
                artifact.put(StructureMapKey.OUT, outLinks.toArray());
            }
            
            getEntityStore().remove(sourceID.getValue());
            getEntityStore().add(sourceID.getValue(), artifact);
        } catch (Exception ex) {
            throw new GraphStoreException("Could not remove link " + linkID + " from source entity " + sourceID, ex);
        }
    }

    private void removeFromTarget(EntityID targetID, LinkID linkID) throws GraphStoreException {
        try {
            Artifact artifact = getEntityStore().getArtifact(targetID.getValue());
            Set<Long> inLinks = StructureArtifactUtils.getIncomingLong(artifact);
            if (inLinks == null || !inLinks.contains(linkID.getValue())) {
                throw new GraphStoreException("Target entity " + targetID + " does not have incoming link " + linkID);
            }
            inLinks.remove(linkID.getValue());
            
            if(inLinks.isEmpty()) {
                artifact.remove(StructureMapKey.IN);
            } else {
                artifact.put(StructureMapKey.IN, inLinks.toArray());
            }
            
            getEntityStore().remove(targetID.getValue());
            getEntityStore().add(targetID.getValue(), artifact);
        } catch (Exception ex) {
            throw new GraphStoreException("Could not remove link " + linkID + " from target entity " + targetID, ex);
        }
    }

    @Override
    public void remove(Collection<EntityID> entityIDs, Collection<LinkID> linkIDs) throws GraphStoreException {
        // removeEntities() removes links as well
        try {
            beginUpdate();

            removeLinks(linkIDs);
            removeEntities(entityIDs);
        } finally {
            endUpdate();
        }
    }

    @Override
    public void clear() throws GraphStoreException {
        throw new UnsupportedOperationException("Not implemented yet");
    }

    @Override
    public void setPinned(Map<EntityID, Boolean> pinnedEntities) throws GraphStoreException {
        try {
            beginUpdate();
            for (Map.Entry<EntityID, Boolean> entry : pinnedEntities.entrySet()) {
                EntityID entityID = entry.getKey();
                Boolean pinned = entry.getValue();
                setPinnedInner(entityID, pinned);
            }
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        } finally {
            endUpdate();
        }
    }

    @Override
    public void setPinned(Collection<EntityID> entityIDs, boolean pinned) throws GraphStoreException {
        try {
            beginUpdate();
            for (EntityID entityID : entityIDs) {
                setPinnedInner(entityID, pinned);
            }
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        } finally {
            endUpdate();
        }
    }
    
    private void setPinnedInner(EntityID entityID, Boolean pinned) throws GraphStoreException {
        try {
            // A null flag is ignored, and the write is skipped when the pin cache already holds
            // the same value. A cache miss returns null, so it always leads to a write.
            if (pinned != null && !pinned.equals(getPinCache().get(entityID))) {
                Map<String, Object> pinnedMap = Collections.singletonMap(StructureMapKey.PINNED, pinned);

                LOG.log(Level.FINE, "Set pinned {0} {1}", new Object[]{entityID, pinned});
                // The entity's record is removed and re-added with a map that holds only the
                // pinned key, and the pin cache is then updated to match.
                getEntityStore().remove(entityID.getValue());
                getEntityStore().add(entityID.getValue(), pinnedMap);
                getPinCache().put(entityID, pinned);

                GraphStructureMods mods = getEventMods();
                Set<EntityID> entitiesPinned = mods.getEntitiesPinned();
                Set<EntityID> entitiesUnpinned = mods.getEntitiesUnpinned();

                // The pinned and unpinned sets stay exclusive within a batch. Pinning and then
                // unpinning entity 5 leaves 5 only in the unpinned set.
                if (pinned) {
                    entitiesUnpinned.remove(entityID);
                    entitiesPinned.add(entityID);
                } else {
                    entitiesPinned.remove(entityID);
                    entitiesUnpinned.add(entityID);
                }
            }
        } catch (Exception ex) {
            throw new GraphStoreException("Entity " + entityID, ex);
        }
    }

    @Override
    public void initForCloud() {
        Integer count = _cache.getEntityCount();
        if (count == null) {
            _cache.setEntityCount(0);
        }
    }

    @Override
    protected void fireEvent() {
        if (_eventMods != null && !_eventMods.isEmpty()) {
            GraphStructureMods eventMods = _eventMods;
            _eventMods = null;
            if (!eventMods.isEmpty()) {
                LOG.log(Level.FINE, "Fire events: {0}", eventMods);
                // The batch is made read-only before it is handed to listeners.
                eventMods.makeReadOnly();
                getChangeSupport().firePropertyChange("structureModified", null, eventMods);
            }
        }
    }

    private GraphStructureMods getEventMods() {
        if (_eventMods == null) {
            _eventMods = new GraphStructureMods();
        }
        return _eventMods;
    }
    
    private FifoCache<EntityID, Boolean> getPinCache() {
        return _cache.getPinCache();
    }
}
