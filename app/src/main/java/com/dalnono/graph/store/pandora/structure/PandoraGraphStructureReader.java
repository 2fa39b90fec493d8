/*
 * Answers structural questions about one graph's entities and links by checking in-memory caches
 * first and then querying the inherited Pandora entity and link searches. Link artifacts carry
 * "source" and "target" fields: incoming links of an entity are found by filtering on "target" and
 * outgoing links by filtering on "source". Whatever is fetched from the store is written back into
 * the StructureCache (link endpoints, incoming and outgoing link sets, pin flags), so repeated
 * calls are answered from memory. Entity existence also consults the DataCache. Parent, child and
 * links-between queries are built from the incoming and outgoing link sets and the link endpoint
 * lookups.
 */
package com.dalnono.graph.store.pandora.structure;

import com.dalnono.graph.store.pandora.data.DataCache;
import com.dalnono.graph.store.pandora.parts.PandoraPartsReader;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.cache.CachedItems;
import com.dalnono.elnero.graph.cache.FifoCache;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.velnoren.pandora.Artifact;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraQueryResult;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class PandoraGraphStructureReader extends PandoraPartsReader implements GraphStructureReader {
    /**
     * The store passes this same StructureCache instance to its writer, so the reader and writer
     * share cached counts, endpoints and link sets.
     */
    private final StructureCache _cache;
    private final DataCache _dataCache;

    PandoraGraphStructureReader(GraphID id, StructureCache cache, DataCache dataCache) {
        super(id);
        _cache = cache;
        _dataCache = dataCache;
    }

    /**
     * A hit in the data cache's entity cache answers true at once. A miss proves nothing, so the
     * store is then queried, and the entity exists only if exactly one artifact has that key.
     */
    public boolean exists(EntityID entityID) throws GraphStoreException {
        try {
            if (_dataCache.getEntityCache().contains(entityID)) {
                return true;
            } else {
                return getEntitySearch().query().keys(entityID.getValue()).count() == 1;
            }
        } catch (Exception ex) {
            throw new GraphStoreException("Entity: " + entityID, ex);
        }
    }

    /**
     * No link cache is consulted here, so every call queries the link search.
     */
    public boolean exists(LinkID linkID) throws GraphStoreException {
        try {
            return getLinkSearch().query().keys(linkID.getValue()).count() == 1;
        } catch (Exception ex) {
            throw new GraphStoreException("Link: " + linkID, ex);
        }
    }

    @Override
    public int getEntityCount() throws GraphStoreException {
        // A null count means it has not been computed yet. Once stored, the count is returned
        // without a query until the cache holds a different value.
        Integer count = _cache.getEntityCount();
        if (count == null) {
            try {
                count = (int) getEntitySearch().query().count();
                _cache.setEntityCount(count);
            } catch (Exception ex) {
                throw new GraphStoreException(ex);
            }
        }
        return count;
    }

    @Override
    public int getLinkCount() throws GraphStoreException {
        // The link count is not cached, so it is queried on every call.
        try {
            return (int) getLinkSearch().query().count();
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }


    public Set<EntityID> getExistingEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        // An empty input returns an immutable empty set without touching the store.
        if (entityIDs.isEmpty()) {
            return Collections.emptySet();
        }

        try {
            // Only when every ID is in the data cache are all IDs reported as existing, copied
            // into a new set. Otherwise the whole batch is queried, including the IDs that were
            // cached.
            if (_dataCache.getEntityCache().containsAll(entityIDs)) {
                return new HashSet<>(entityIDs);
            } else {
                // The query fetches keys only. IDs that are not stored are simply absent from the
                // returned keys.
                long[] keys = getEntitySearch().query().keys(toLongIDs(entityIDs)).includeKeyOnly().list().getKeys();
                Set<EntityID> existingIDs = new HashSet<>(keys.length);
                for (long key : keys) {
                    existingIDs.add(EntityID.create(key));
                }
                return existingIDs;
            }
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    public Set<LinkID> getExistingLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        if (linkIDs.isEmpty()) {
            return Collections.emptySet();
        }

        try {
            // Unlike entities, links have no cache shortcut, so the whole batch is always queried.
            long[] keys = getLinkSearch().query().keys(toLongIDs(linkIDs)).includeKeyOnly().list().getKeys();
            Set<LinkID> existingIDs = new HashSet<>(keys.length);
            for (long key : keys) {
                existingIDs.add(LinkID.create(key));
            }
            return existingIDs;
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    @Override
    public Set<EntityID> getEntities() throws GraphStoreException {
        try {
            // Scans the whole entity search and loads every ID into memory.
            long[] keys = getEntitySearch().query().includeKeyOnly().list().getKeys();
            Set<EntityID> entityIDs = new HashSet<>(keys.length);
            for (long key : keys) {
                entityIDs.add(EntityID.create(key));
            }
            return entityIDs;
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    @Override
    public Set<LinkID> getLinks() throws GraphStoreException {
        try {
            long[] keys = getLinkSearch().query().includeKeyOnly().list().getKeys();
            Set<LinkID> linkIDs = new HashSet<>(keys.length);
            for (long key : keys) {
                linkIDs.add(LinkID.create(key));
            }
            return linkIDs;
        } catch (Exception ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * The cache splits the request into hits and missed keys, and only the misses are queried in
     * one batch. Each fetched pair of endpoints goes into both the cache and the returned map, and
     * links found in neither are left out of the result. Only PandoraException is wrapped here.
     */
    public Map<LinkID, LinkEntityIDs> getEntities(Collection<LinkID> linkIDs) throws GraphStoreException {
        try {
            CachedItems<LinkID, LinkEntityIDs> cached = _cache.getLinkEntities().get(linkIDs);
            Map<LinkID, LinkEntityIDs> entityIDs = cached.getItems();
            Set<LinkID> missedKeys = cached.getMissedKeys();
            if (!missedKeys.isEmpty()) {
                PandoraQueryResult result = getLinkSearch().query().keys(toLongIDs(missedKeys)).list();
                for (Artifact artifact : result) {
                    LinkID linkID = LinkID.create(artifact.getKey());
                    EntityID sourceID = StructureArtifactUtils.getSource(artifact);
                    EntityID targetID = StructureArtifactUtils.getTarget(artifact);
                    LinkEntityIDs linkEntityIDs = new LinkEntityIDs(sourceID, targetID);
                    _cache.getLinkEntities().put(linkID, linkEntityIDs);
                    entityIDs.put(linkID, linkEntityIDs);
                }
            }
            return entityIDs;
        } catch (PandoraException ex) {
            throw new GraphStoreException("Error getting entities for: " + linkIDs, ex);
        }
    }

    @Override
    public LinkEntityIDs getEntities(LinkID linkID) throws GraphStoreException {
        // On a cache miss the link artifact is read by key, and its endpoints are cached before
        // they are returned.
        LinkEntityIDs entityIDs = _cache.getLinkEntities().get(linkID);
        if (entityIDs == null) {
            try {
                Artifact artifact = getLinkSearch().getArtifact(linkID.getValue());
                EntityID sourceID = StructureArtifactUtils.getSource(artifact);
                EntityID targetID = StructureArtifactUtils.getTarget(artifact);
                entityIDs = new LinkEntityIDs(sourceID, targetID);
                _cache.getLinkEntities().put(linkID, entityIDs);
            } catch (Exception ex) {
                throw new GraphStoreException("Link: " + linkID, ex);
            }
        }
        return entityIDs;
    }

    /**
     * Links whose endpoints were not found are missing from the result, because only the entries
     * returned by getEntities are copied.
     */
    public Map<LinkID, EntityID> getSources(Collection<LinkID> linkIDs) throws GraphStoreException {
        Map<LinkID, LinkEntityIDs> entities = getEntities(linkIDs);
        Map<LinkID, EntityID> sourceIDs = new HashMap<>(linkIDs.size());
        for (Map.Entry<LinkID , LinkEntityIDs> entry : entities.entrySet()) {
            LinkID linkID = entry.getKey();
            LinkEntityIDs linkEntityIDs = entry.getValue();
            sourceIDs.put(linkID, linkEntityIDs.getSourceID());
        }
        return sourceIDs;
    }

    public EntityID getSource(LinkID linkID) throws GraphStoreException {
        return getEntities(linkID).getSourceID();
    }

    public Map<LinkID, EntityID> getTargets(Collection<LinkID> linkIDs) throws GraphStoreException {
        Map<LinkID, LinkEntityIDs> entities = getEntities(linkIDs);
        Map<LinkID, EntityID> targetIDs = new HashMap<>(linkIDs.size());
        for (Map.Entry<LinkID , LinkEntityIDs> entry : entities.entrySet()) {
            LinkID linkID = entry.getKey();
            LinkEntityIDs linkEntityIDs = entry.getValue();
            targetIDs.put(linkID, linkEntityIDs.getTargetID());
        }
        return targetIDs;
    }

    public EntityID getTarget(LinkID linkID) throws GraphStoreException {
        return getEntities(linkID).getTargetID();
    }

    /**
     * Incoming links of the given entities already have their target in the set, so keeping those
     * whose source is also in the set yields the links with both ends inside. Example: for {A, B}
     * with links L1 A→B and L2 C→B, B's incoming links are {L1, L2} with sources A and C, so only
     * L1 is kept.
     */
    @Override
    public Set<LinkID> getLinksBetween(Collection<EntityID> entityIDs) throws GraphStoreException {
        Set<LinkID> links = new HashSet<>();

        Map<EntityID, Set<LinkID>> incoming = getIncoming(entityIDs);
        Set<LinkID> allIncomingLinks = new HashSet<>();
        for (Map.Entry<EntityID, Set<LinkID>> entry : incoming.entrySet()) {
            allIncomingLinks.addAll(entry.getValue());
        }
        Map<LinkID, EntityID> sourceEntities = getSources(allIncomingLinks);

        for (Map.Entry<LinkID, EntityID> entry : sourceEntities.entrySet()) {
            LinkID incomingLink = entry.getKey();
            EntityID sourceEntity = entry.getValue();
            if (entityIDs.contains(sourceEntity)) {
                links.add(incomingLink);
            }
        }

        return links;
    }

    /**
     * Incoming and outgoing links are merged into one set, so a link between two of the given
     * entities appears once.
     */
    public Set<LinkID> getLinks(Collection<EntityID> entityIDs) throws GraphStoreException {
        Map<EntityID, Set<LinkID>> linksMap = getLinksMap(entityIDs, true, true);

        Set<LinkID> linkIDs = new HashSet<>();
        for (Map.Entry<EntityID, Set<LinkID>> entry : linksMap.entrySet()) {
            linkIDs.addAll(entry.getValue());
        }
        return linkIDs;
    }

    public Map<EntityID, Set<LinkID>> getLinksMap(Collection<EntityID> entityIDs) throws GraphStoreException {
        return getLinksMap(entityIDs, true, true);
    }

    public Set<LinkID> getLinks(EntityID entityID) throws GraphStoreException {
        // getLinksMap pre-fills every requested entity, so the fallback only guards against a
        // missing key.
        Set<LinkID> links = getLinksMap(Collections.singleton(entityID), true, true).get(entityID);
        return (links == null) ? Collections.emptySet() : links;
    }

    public Map<EntityID, Set<LinkID>> getOutgoing(Collection<EntityID> entityIDs) throws GraphStoreException {
        return getLinksMap(entityIDs, false, true);
    }

    public Set<LinkID> getOutgoing(EntityID entityID) throws GraphStoreException {
        // Single-entity lookups go through the per-entity cached path, not the batch map.
        return getLinks(entityID, false);
    }

    public Map<EntityID, Set<LinkID>> getIncoming(Collection<EntityID> entityIDs) throws GraphStoreException {
        return getLinksMap(entityIDs, true, false);
    }

    public Set<LinkID> getIncoming(EntityID entityID) throws GraphStoreException {
        return getLinks(entityID, true);
    }

    public int getLinkCount(EntityID entity) throws GraphStoreException {
        return getLinkCount(entity, true, true);
    }

    public int getIncomingLinkCount(EntityID entity) throws GraphStoreException {
        return getLinkCount(entity, true, false);
    }

    public int getOutgoingLinkCount(EntityID entity) throws GraphStoreException {
        return getLinkCount(entity, false, true);
    }

    public boolean hasLinks(EntityID entity) throws GraphStoreException {
        return getLinkCount(entity) != 0;
    }

    /**
     * Counts come from fresh queries, not from the link-set caches. A self-loop matches both
     * filters, so it counts twice in the total. Example: with A→A and A→B, incoming is 1, outgoing
     * is 2, and the total is 3.
     */
    private int getLinkCount(EntityID entityID, boolean incoming, boolean outgoing) throws GraphStoreException{
        try {
            int linkCount = 0;
            if (incoming) {
                linkCount += getLinkSearch().query().includeKeyOnly().filterContains("target", entityID.getValue()).count();
            }
            if (outgoing) {
                linkCount += getLinkSearch().query().includeKeyOnly().filterContains("source", entityID.getValue()).count();
            }
            return linkCount;
        } catch (Exception ex) {
            throw new GraphStoreException("Entity: " + entityID, ex);
        }
    }

    /**
     * Each entity starts with an empty set, so entities without links still appear in results and
     * addLinks can call get(id) without a null check. Duplicate IDs collapse into one entry.
     */
    private Map<EntityID, Set<LinkID>> createLinkMap(Collection<EntityID> entityIDs) {
        Map<EntityID, Set<LinkID>> links = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            links.put(entityID, new HashSet<LinkID>());
        }
        return links;
    }

    /**
     * Picks the incoming or outgoing cache together with the matching artifact field.
     */
    private Set<LinkID> getLinks(EntityID entityID, boolean incoming) throws GraphStoreException {
        FifoCache<EntityID, Set<LinkID>> linkCache = incoming ? _cache.getIncomingLinks() : _cache.getOutgoingLinks();
        String entityLocation = incoming ? "target" : "source";
        Set<LinkID> links = linkCache.get(entityID);
        if (links == null) {
            try {
                links = new HashSet<>();

                PandoraQueryResult result = getLinkSearch().query()
                        .filterContainsAny(entityLocation, entityID.getValue())
                        .list();
                if (!result.isEmpty()) {
                    for (Artifact artifact : result) {
                        LinkID link = LinkID.create(artifact.getKey());
                        links.add(link);
                    }
                }
                // The set is cached even when it is empty, so entities without links are not
                // queried again. The returned set is the same object that is held in the cache.
                linkCache.put(entityID, links);
            } catch (PandoraException ex) {
                throw new GraphStoreException("Entity: " + entityID, ex);
            }
        }
        return links;
    }

    private Map<EntityID, Set<LinkID>> getLinksMap(Collection<EntityID> entityIDs, boolean incoming, boolean outgoing) throws GraphStoreException {
        if (entityIDs.isEmpty()) {
            return Collections.emptyMap();
        } else {
            try {
                // Incoming links are added before outgoing links, and both go into the same
                // per-entity sets.
                Map<EntityID, Set<LinkID>> links = null;

                links = createLinkMap(entityIDs);

                if (incoming) {
                    addLinks(entityIDs, links, true);
                }

                if (outgoing) {
                    addLinks(entityIDs, links, false);
                }

                return (links == null) ? Collections.<EntityID, Set<LinkID>>emptyMap() : links;
            } catch (Exception ex) {
                // A GraphStoreException thrown by addLinks is wrapped again here, along with
                // Pandora and runtime failures.
                throw new GraphStoreException("Entities: " + entityIDs, ex);
            }
        }
    }

    /**
     * Cached sets are merged into the caller's map first. All missed entities are then resolved
     * with one filterContainsAny query on the chosen field.
     */
    private void addLinks(Collection<EntityID> entityIDs, Map<EntityID, Set<LinkID>> links, boolean incomming) throws GraphStoreException, PandoraException {
        FifoCache<EntityID, Set<LinkID>> cache = incomming ? _cache.getIncomingLinks() : _cache.getOutgoingLinks();
        CachedItems<EntityID, Set<LinkID>> cached = cache.get(entityIDs);
        Map<EntityID, Set<LinkID>> items = cached.getItems();

        for (Map.Entry<EntityID, Set<LinkID>> entry : items.entrySet()) {
            EntityID id = entry.getKey();
            Set<LinkID> cachedLinks = entry.getValue();
            links.get(id).addAll(cachedLinks);
        }
        Set<EntityID> missedKeys = cached.getMissedKeys();
        if (!missedKeys.isEmpty()) {
            Long[] keyTargets = toLongObjIDs(missedKeys);
            String entityLocation = incomming ? "target" : "source";
            PandoraQueryResult result = getLinkSearch().query().filterContainsAny(entityLocation, keyTargets).list();
            // resultLinks holds only what the query found for missed entities. This is why each of
            // them is cached with its own set, or an empty one, rather than with the merged
            // incoming-plus-outgoing set in links.
            Map<EntityID, Set<LinkID>> resultLinks = createLinkMap(missedKeys);
            for (Artifact artifact : result) {
                // The owning entity is read back from the artifact's field, which must hold a
                // Long. A null value fails on unboxing, and getLinksMap wraps that failure.
                EntityID ent = EntityID.create((long) artifact.get(entityLocation));
                LinkID link = LinkID.create(artifact.getKey());
                links.get(ent).add(link);
                resultLinks.get(ent).add(link);
            }
            for (EntityID id : missedKeys) {
                cache.put(id, resultLinks.get(id));
            }
        }
    }

    /**
     * Resolves each entity separately, so every entity makes its own cache or store lookups
     * instead of one batch.
     */
    public Map<EntityID, Set<EntityID>> getParents(Collection<EntityID> entityIDs) throws GraphStoreException {
        Map<EntityID, Set<EntityID>> parents = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            parents.put(entityID, getParents(entityID));
        }
        return parents;
    }

    public Set<EntityID> getParents(EntityID entityID) throws GraphStoreException {
        Set<EntityID> parents = new HashSet<>();

        Set<LinkID> incoming = getIncoming(entityID);
        for (LinkID linkID : incoming) {
            // Keeps only links whose stored target equals this entity exactly, and collects their
            // sources.
            LinkEntityIDs entityIDs = getEntities(linkID);
            if (entityIDs.getTargetID().equals(entityID)) {
                parents.add(entityIDs.getSourceID());
            }
        }

        return parents;
    }

    /**
     * Resolves each entity separately, in the same way as getParents.
     */
    public Map<EntityID, Set<EntityID>> getChildren(Collection<EntityID> entityIDs) throws GraphStoreException {
        Map<EntityID, Set<EntityID>> children = new HashMap<>(entityIDs.size());
        for (EntityID entityID : entityIDs) {
            children.put(entityID, getChildren(entityID));
        }
        return children;
    }

    public Set<EntityID> getChildren(EntityID entityID) throws GraphStoreException {
        Set<EntityID> children = new HashSet<>();

        Set<LinkID> outgoing = getOutgoing(entityID);
        for (LinkID linkID : outgoing) {
            LinkEntityIDs entityIDs = getEntities(linkID);
            // Keeps only links whose stored source equals this entity exactly, and collects their
            // targets.
            if (entityIDs.getSourceID().equals(entityID)) {
                children.add(entityIDs.getTargetID());
            }
        }

        return children;
    }

    public Map<EntityID, Boolean> getPinned(Collection<EntityID> entityIDs) throws GraphStoreException {
        if (entityIDs.isEmpty()) {
            return Collections.emptyMap();
        } else {
            try {
                // Only entities missing from the pin cache are queried. A missing "pinned" field
                // counts as false, and that value is cached too.
                CachedItems<EntityID, Boolean> cached = getPinCache().get(entityIDs);
                Map<EntityID, Boolean> pinnedMap = cached.getItems();
                Set<EntityID> missedKeys = cached.getMissedKeys();
                if (!missedKeys.isEmpty()) {
                    long[] keySubSet = toLongIDs(missedKeys);
                    PandoraQueryResult result = getEntitySearch().query().keys(keySubSet).list();
                    for (Artifact artifact : result) {
                        EntityID entityID = EntityID.create(artifact.getKey());
                        Boolean pinned = (Boolean) artifact.get("pinned");
                        if (pinned == null) {
                            pinned = false;
                        }
                        getPinCache().put(entityID, pinned);
                        pinnedMap.put(entityID, pinned);
                    }
                }
                // Entities found in neither the pin cache nor the store get no entry in the
                // returned map.
                return pinnedMap;
            } catch (Exception ex) {
                throw new GraphStoreException("Entities: " + entityIDs, ex);
            }
        }
    }

    public boolean getPinned(EntityID entityID) throws GraphStoreException {
        // For an entity with no entry, get returns null, and unboxing it to boolean throws
        // NullPointerException.
        return getPinned(Collections.singleton(entityID)).get(entityID);
    }

    public Set<EntityID> getAllEntitiesWithoutLinks() throws GraphStoreException {
        Set<EntityID> noLinkEntities = new HashSet<>();
        // Loads every entity ID and then both link directions for all of them. This fills the
        // incoming and outgoing caches for the whole graph.
        Map<EntityID, Set<LinkID>> linksMap = getLinksMap(getEntities());
        for (Map.Entry<EntityID, Set<LinkID>> entry : linksMap.entrySet()) {

            Set<LinkID> links = entry.getValue();
            // Because createLinkMap pre-fills every entity, an entity without links shows up as an
            // empty set.
            if (links == null || links.isEmpty()) {
                noLinkEntities.add(entry.getKey());
            }
        }
        return noLinkEntities;
    }

    /**
     * Keeps children whose combined incoming and outgoing link set has exactly one link, the one
     * from this entity. Example: with only A→B, B is kept; once B→C is added, B has two links and
     * is dropped.
     */
    public Set<EntityID> getAllSingleLinkChildren(EntityID entityID) throws GraphStoreException {
        Set<EntityID> singleLinkChildren = new HashSet<>();

        Set<EntityID> children = getChildren(entityID);
        for(EntityID childID : children) {
           Set<LinkID> links = getLinks(childID);
           if(links != null && links.size() == 1) {
               singleLinkChildren.add(childID);
           }
        }

        return singleLinkChildren;
    }

    private FifoCache<EntityID, Boolean> getPinCache() {
        return _cache.getPinCache();
    }
}
