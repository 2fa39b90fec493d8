/*
 * Collapses a set of parallel chains of graph entities into collection view entities and view
 * links, one view entity per chain level. collect walks every level once to pick a reusable
 * collection entity ID for each. A second walk merges each level's model links into four groups:
 * incoming and outgoing, toward the previous and toward the next neighbor. Each non-empty group
 * becomes a view link through getOrCreate, and the results are recorded in ModelSnapshotData.
 * End-point entities receive mirror entries through endPointLinkMods, and the collected entities
 * and links are finally removed from the snapshot maps. Per-level length and entity type are read
 * from the first chain the iterator yields, and isCollectable judges the set by its first level
 * only.
 */
package com.dalnono.elnero.graph.store.views.impl.rules.chain;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.views.collect.CollectionSettings;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;
import com.dalnono.elnero.graph.store.views.impl.ModelSnapshotData;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.LinkDirection;
import com.dalnono.elnero.graph.store.views.impl.structures.Pair;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class ChainSet extends HashSet<Chain> {

    private static final Logger LOG = Logger.getLogger(ChainSet.class.getName());
    private static final boolean CHECK_ARGS = false;

    @Override
    public boolean add(Chain e) {
        return super.add(e);
    }

    /**
     * Returns 0 for an empty set instead of throwing, so collect on an empty set loops zero times
     * and removes nothing.
     */
    private int getChainLength() {
        return isEmpty() ? 0 : iterator().next().size();
    }

    /**
     * Calls iterator().next(), so on an empty set this throws NoSuchElementException;
     * isCollectable inherits that.
     */
    private String getEntityType(int chainLevel) {
        return iterator().next().getChainEntities().get(chainLevel)._entityType;
    }

    /**
     * Distinct IDs at one level: an entity shared by several chains counts once, which is what
     * isCollectable compares against its threshold.
     */
    private Set<EntityID> getEntities(int chainLevel) {
        Set<EntityID> s = new HashSet<>();
        for (Chain chain : this) {
            s.add(chain.getEntity(chainLevel));
        }
        return s;
    }

    /**
     * Builds one ChainEntityToLinks per inner entity of each chain and pairs it with its neighbor
     * on each side. entOther1 is the previous inner entity or end point 1, and entOther2 is the
     * next inner entity or end point 2. For inner entities [A,B,C] between end points P and Q, A
     * gets (P,B), B gets (A,C) and C gets (B,Q). Index i of every inner list is therefore level i.
     */
    private List<List<ChainEntityToLinks>> getItemsToCollect() {
        List<List<ChainEntityToLinks>> list = new ArrayList<>(size());
        for (Chain chain : this) {
            int size = chain.getChainEntitiesWithOutEndPoints().size();
            List<ChainEntityToLinks> innerList = new ArrayList<>(size);
            for (int i = 0; i < size; i++) {
                ChainEntityToLinks etl = new ChainEntityToLinks();
                etl.ent = chain.getChainEntitiesWithOutEndPoints().get(i);
                // A single inner entity touches both end points.
                if (size == 1) {// there is only ent1
                    etl.entOther1 = chain.getEndPt1();
                    etl.entOther2 = chain.getEndPt2();
                } else {
                    if (i == 0) {// ent1
                        etl.entOther1 = chain.getEndPt1();
                        etl.entOther2 = chain.getChainEntitiesWithOutEndPoints().get(i + 1);
                    } else if (i == (size - 1)) {//ent last
                        etl.entOther1 = chain.getChainEntitiesWithOutEndPoints().get(i - 1);
                        etl.entOther2 = chain.getEndPt2();
                    } else {//between ent2 and ent(last -1)
                        etl.entOther1 = chain.getChainEntitiesWithOutEndPoints().get(i - 1);
                        etl.entOther2 = chain.getChainEntitiesWithOutEndPoints().get(i + 1);
                    }
                }
                // Only the entity and its up to two neighbors are handed to the link lookups that
                // follow.
                Map<EntityID, EntityLinks> links = getLinks(chain, etl);
                getIncomingLinkBetween(chain, etl, links);
                getOutgoingLinkBetween(chain, etl, links);
                innerList.add(etl);
            }
            list.add(innerList);
        }
        return list;
    }

    /**
     * Maps each non-null participant to the EntityLinks the chain holds for it. A null end point
     * is left out, and a neighbor equal to ent just overwrites the same key.
     */
    private Map<EntityID, EntityLinks> getLinks(Chain chain, ChainEntityToLinks etl) {
        Map<EntityID, EntityLinks> links = new HashMap<>(4);
        links.put(etl.ent, chain.getEntities().get(etl.ent));
        if (etl.entOther1 != null) {
            links.put(etl.entOther1, chain.getEntities().get(etl.entOther1));
        }
        if (etl.entOther2 != null) {
            links.put(etl.entOther2, chain.getEntities().get(etl.entOther2));
        }
        return links;
    }

    /**
     * Takes the item at index level from every chain's list. Each list must have more than level
     * entries, or get throws IndexOutOfBoundsException.
     */
    private List<ChainEntityToLinks> getItemsToCollectAtLevel(List<List<ChainEntityToLinks>> itemsToCollect, int level) {
        List<ChainEntityToLinks> list = new ArrayList<>(itemsToCollect.size());
        for (List<ChainEntityToLinks> l : itemsToCollect) {
            list.add(l.get(level));
        }
        return list;
    }

    /**
     * Distinct entity IDs across all chains at one level; these become the members of that level's
     * ViewEntity.
     */
    private Set<EntityID> getEntities(List<ChainEntityToLinks> items) {
        Set<EntityID> entities = new HashSet<>(items.size());
        for (ChainEntityToLinks item : items) {
            entities.add(item.ent);
        }
        return entities;
    }

    /**
     * Unions one link group across all items. Group 1 is the side toward entOther1 and group 2 the
     * side toward entOther2. Within each pair, getOne holds incoming links and getTwo outgoing
     * ones, as filled by getIncomingLinkBetween and getOutgoingLinkBetween. A side with no
     * neighbor was never set, so its null set is skipped.
     */
    private Set<LinkID> getLinks(List<ChainEntityToLinks> items, LinkDirection direction, int oneOrTwo) {
        Set<LinkID> links = new HashSet<>();
        for (ChainEntityToLinks item : items) {
            Pair<Set<LinkID>, Set<LinkID>> l;
            switch (oneOrTwo) {
                case 1:
                    l = item.link1;
                    break;
                case 2:
                    l = item.link2;
                    break;
                default:
                    throw new IllegalArgumentException("Unknown link group");
            }
            switch (direction) {
                case INCOMING:
                    if (l.getOne() != null) {
                        links.addAll(l.getOne());
                    }
                    break;
                case OUTGOING:
                    if (l.getTwo() != null) {
                        links.addAll(l.getTwo());
                    }
                    break;
                default:
                    throw new IllegalArgumentException("Unknown direction");
            }
        }
        return links;
    }

    /**
     * Stores the links entering ent from each neighbor in the first slot of link1 and link2; a
     * side without a neighbor is not touched.
     */
    private void getIncomingLinkBetween(Chain chain, ChainEntityToLinks etl, Map<EntityID, EntityLinks> links) {
        if (etl.entOther1 != null) {
            Set<LinkID> l1 = chain.getIncomingLinkBetween(etl.ent, etl.entOther1, links);
            etl.link1.setOne(l1);
        }
        if (etl.entOther2 != null) {
            Set<LinkID> l2 = chain.getIncomingLinkBetween(etl.ent, etl.entOther2, links);
            etl.link2.setOne(l2);
        }
    }

    /**
     * Same as the incoming case, but fills the second slot with links leaving ent toward each
     * neighbor.
     */
    private void getOutgoingLinkBetween(Chain chain, ChainEntityToLinks etl, Map<EntityID, EntityLinks> links) {
        if (etl.entOther1 != null) {
            Set<LinkID> l1 = chain.getOutgoingLinkBetween(etl.ent, etl.entOther1, links);
            etl.link1.setTwo(l1);
        }
        if (etl.entOther2 != null) {
            Set<LinkID> l2 = chain.getOutgoingLinkBetween(etl.ent, etl.entOther2, links);
            etl.link2.setTwo(l2);
        }
    }

    /**
     * The threshold is the snapshot's minimum for the first level's entity type, scaled by the
     * rule ratio. The compound *= narrows back to int and truncates, so a minimum of 5 with ratio
     * 0.5 gives 2, and two distinct first-level entities then suffice.
     */
    boolean isCollectable(ModelSnapshotData msd) {
        int minEntityCount = msd.getMinEntityCountForCollection(getEntityType(0));
        double ruleRatio = CollectionSettings.getDefault().getRuleRatio();
        minEntityCount *= ruleRatio;

        return getEntities(0).size() >= minEntityCount;
    }

    /**
     * Returns the LinkID and ViewLink for linksToCollect between source and target and records
     * them in linkCache. It first prefers a cached key whose collection overlaps linksToCollect.
     * Next comes a collection link offered by collectionNodes that neither msd nor linkCache has
     * used yet, and otherwise a fresh LinkID.
     */
    private Pair<LinkID, ViewLink> getOrCreate(ModelSnapshotData msd, Map<LinkID, ViewLink> linkCache, Set<LinkID> linksToCollect, EntityID source, EntityID target, InMemoryCollectionNodes collectionNodes) throws GraphStoreException {
        ViewLink viewLink = new ViewLink(source, target, linksToCollect);

        //detect duplicated 
        //test ALL seen collected link collections for their View Link
        //if any of the links of parameter "linksToCollect" are present in ANY previous
        // collection then the previous collection link must be reused. check to see if
        // they contain ALL the links of "linksToCollect" if they do NOT then we have a problem !
        for (Map.Entry<LinkID, ViewLink> entry : linkCache.entrySet()) {
            LinkID key = entry.getKey();
            ViewLink value = entry.getValue();
            // When the same model links occur in two groups, the second call finds them here and
            // reuses the first call's key. For example, links {a,b} from level 0 to level 1 are
            // outgoing group 2 at level 0 and incoming group 1 at level 1, so both get one LinkID.
            for (LinkID linkID : linksToCollect) {
                if (value.getCollection().contains(linkID)) {
                    // An overlapping entry must hold every link being collected; a partial overlap
                    // throws IllegalStateException.
                    if (!value.getCollection().containsAll(linksToCollect)) {
                        throw new IllegalStateException("Previous Links must contain the exact same collections, there is a problem with this logic");
                    }
                    // The cached value under the old key is replaced by the new ViewLink, which
                    // carries this call's source and target.
                    linkCache.put(key, viewLink);
                    return new Pair<>(key, viewLink);
                }
            }
        }
        // A reusable collection ID is taken only if no earlier pass (msd) and no earlier call
        // within this collect (linkCache) has claimed it; otherwise a fresh ID is generated.
        Pair<LinkID, ViewLink> itemToReuse = collectionNodes.getFirstViewLinkThatIsACollection(linksToCollect, source, target);
        LinkID collectionLink;
        //if the link is a collection ensure that it has not already been collected
        if (itemToReuse == null ||
                 msd.collectedViewLinksContains(itemToReuse.getOne()) ||
                 linkCache.containsKey(itemToReuse.getOne())
                ) {
            //generate a new id                            
            collectionLink = LinkID.create();
            linkCache.put(collectionLink, viewLink);
            return new Pair<>(collectionLink, viewLink);
        } else {
            //reuse the link id
            collectionLink = itemToReuse.getOne();
            linkCache.put(collectionLink, viewLink);
        }
        
        return new Pair<>(collectionLink, viewLink);
    }

    /**
     * Collapses every level into one ViewEntity and its view links in two passes. The first pass
     * must finish before the second, because getOrAddEntityFromCache creates fresh IDs for empty
     * slots, including neighbor levels. Filling reusable IDs for all levels first stops a neighbor
     * lookup from minting a fresh ID where an existing collection entity could have been reused.
     */
    void collect(ChainEndPoints endPoints, ModelSnapshotData msd, InMemoryCollectionNodes collectionNodes, Map<EntityID, EntityLinks> entitiesSnapShot, Map<LinkID, LinkEntityIDs> linksSnapShot,
            Pair<EntityLinks, EntityLinks> endPointLinkMods) throws GraphStoreException {
        // Taken from the first chain; entityCache and both per-level arrays are indexed by level.
        int size = getChainLength();
        List<List<ChainEntityToLinks>> itemsToCollect = getItemsToCollect();
        Map<LinkID, ViewLink> linkCache = new HashMap<>(size);
        Set<EntityID> entitiesToRemove = new HashSet<>();
        Set<LinkID> linksToRemove = new HashSet<>();
        EntityID[] entityCache = new EntityID[size];
        List<ChainEntityToLinks>[] allLevelItems = new ArrayList[size];
        Set<EntityID>[] allEntitiesToCollect = new HashSet[size];
        //collect all ents first and fill in the entity cache
        for (int level = 0; level < size; level++) {
            List<ChainEntityToLinks> levelItems = getItemsToCollectAtLevel(itemsToCollect, level);
            Set<EntityID> entitiesToCollect = getEntities(levelItems);
            Pair<EntityID, ViewEntity> entPair = collectionNodes.getFirstViewEntityThatIsACollection(entitiesToCollect);
            // Guarded so the entity set's toString is only built when FINE logging is on.
            if (LOG.isLoggable(Level.FINE)) {
                LOG.log(Level.FINE, "IN COLLECTION RULES entitiesToCollect {0}", entitiesToCollect.toString());
                if (entPair != null) {
                    LOG.log(Level.FINE, "ENT_PAIR {0}", entPair.toString());
                } else {
                    LOG.log(Level.FINE, "ENT_PAIR null");
                }
            }
            //if the entity is a collection, ensure that it has not already been collected
            if (entPair != null &&
                    !contains(entityCache, entPair.getOne()) && //do not add if it is already added in another chain
                    !msd.collectedViewEntitiesContains(entPair.getOne()) //do not add if it is already added in a previous pass
                    ) {
                entityCache[level] = entPair.getOne();
            }
            // Member entities are scheduled for removal whether or not an ID was reused.
            entitiesToRemove.addAll(entitiesToCollect);

            allLevelItems[level] = levelItems;
            allEntitiesToCollect[level] = entitiesToCollect;
        }

        //collect links
        for (int level = 0; level < size; level++) {
            
            List<ChainEntityToLinks> levelItems = allLevelItems[level];
            Set<EntityID> entitiesToCollect = allEntitiesToCollect[level];

            // Group 1 links face the previous level (end point 1 at level 0), and group 2 links
            // face the next level (end point 2 at the last level).
            Set<LinkID> incomingLinks1 = getLinks(levelItems, LinkDirection.INCOMING, 1);
            Set<LinkID> incomingLinks2 = getLinks(levelItems, LinkDirection.INCOMING, 2);
            Set<LinkID> outgoingLinks1 = getLinks(levelItems, LinkDirection.OUTGOING, 1);
            Set<LinkID> outgoingLinks2 = getLinks(levelItems, LinkDirection.OUTGOING, 2);


            // Every link touched by the level is removed from the link snapshot at the end,
            // including those that become view links.
            linksToRemove.addAll(incomingLinks1);
            linksToRemove.addAll(incomingLinks2);
            linksToRemove.addAll(outgoingLinks1);
            linksToRemove.addAll(outgoingLinks2);

            //use an existing entityid from the cache if possible
            EntityID collectionEntity = getOrAddEntityFromCache(endPoints, entityCache, level, size);
            // Receives the raw model links of all four groups here; the view link IDs are added
            // later by addIncoming and addOutgoing.
            EntityLinks allLinks = new EntityLinks();
            ViewEntity viewEntity = new ViewEntity(getEntityType(level), entitiesToCollect, allLinks);

            allLinks.getModelIncomingLinks().addAll(incomingLinks1);
            allLinks.getModelIncomingLinks().addAll(incomingLinks2);
            allLinks.getModelOutgoingLinks().addAll(outgoingLinks1);
            allLinks.getModelOutgoingLinks().addAll(outgoingLinks2);

            //only create links if they are present
            Pair<LinkID, ViewLink> incomingCollectionLink1 = incomingLinks1.isEmpty() ? null : getOrCreate(msd, linkCache, incomingLinks1, getOrAddEntityFromCache(endPoints, entityCache, level - 1, size), collectionEntity, collectionNodes);
            Pair<LinkID, ViewLink> incomingCollectionLink2 = incomingLinks2.isEmpty() ? null : getOrCreate(msd, linkCache, incomingLinks2, getOrAddEntityFromCache(endPoints, entityCache, level + 1, size), collectionEntity, collectionNodes);
            Pair<LinkID, ViewLink> outgoingCollectionLink1 = outgoingLinks1.isEmpty() ? null : getOrCreate(msd, linkCache, outgoingLinks1, collectionEntity, getOrAddEntityFromCache(endPoints, entityCache, level - 1, size), collectionNodes);
            Pair<LinkID, ViewLink> outgoingCollectionLink2 = outgoingLinks2.isEmpty() ? null : getOrCreate(msd, linkCache, outgoingLinks2, collectionEntity, getOrAddEntityFromCache(endPoints, entityCache, level + 1, size), collectionNodes);

            int counter = 0;
            if (incomingCollectionLink1 != null) {
                counter++;
                addIncoming(endPoints, msd, allLinks, incomingCollectionLink1, level, size, endPointLinkMods);
            }

            if (incomingCollectionLink2 != null) {
                counter++;
                addIncoming(endPoints, msd, allLinks, incomingCollectionLink2, level, size, endPointLinkMods);
            }

            if (outgoingCollectionLink1 != null) {
                counter++;
                addOutgoing(endPoints, msd, allLinks, outgoingCollectionLink1, level, size, endPointLinkMods);
            }

            if (outgoingCollectionLink2 != null) {
                counter++;
                addOutgoing(endPoints, msd, allLinks, outgoingCollectionLink2, level, size, endPointLinkMods);
            }

            // Records this level's ID as collected, so later passes skip it in the reuse check of
            // the first loop.
            msd.addToCollectedViewEntities(collectionEntity, viewEntity);
        }

        // Removing through keySet() deletes the map entries themselves, so the caller's snapshots
        // shrink in place.
        entitiesSnapShot.keySet().removeAll(entitiesToRemove);
        linksSnapShot.keySet().removeAll(linksToRemove);
    }

    /**
     * Checks one collection link against entLinks and consumes what it verifies. Every member link
     * must be found in, and removed from, the model incoming or outgoing set. The ViewLink must
     * join collectionEntity and otherEntity in either direction, and its collection ID must be
     * removed from a view set. A null collection passes. Any miss logs at FINE and returns false,
     * leaving earlier removals in place.
     */
    private boolean CHECK_execute(EntityLinks entLinks, Pair<LinkID, ViewLink> linkCollection, EntityID collectionEntity, EntityID otherEntity) {
        if (linkCollection == null) {
            return true;
        }
        for (LinkID linkID : linkCollection.getTwo().getCollection()) {            
            if (entLinks.getModelIncomingLinks().remove(linkID)) {
                continue;//removed
            }
            if (entLinks.getModelOutgoingLinks().remove(linkID)) {
                continue;//removed
            }
            LOG.log(Level.FINE, "Inner collected link not contained");
            return false;
        }
        LinkEntityIDs entities = linkCollection.getTwo().getEntities();
        EntityID sourceID = entities.getSourceID();
        EntityID targetID = entities.getTargetID();
        if ((sourceID.equals(collectionEntity) && targetID.equals(otherEntity))
                || (sourceID.equals(otherEntity) && targetID.equals(collectionEntity))) {
            LinkID collectionLink = linkCollection.getOne();
            if (!entLinks.getViewIncomingLinks().remove(collectionLink)) {
                if (!entLinks.getViewOutgoingLinks().remove(collectionLink)) {
                    LOG.log(Level.FINE, "Collection link not contained");
                    return false;
                }            
            }
            return true;
        }           
            
        LOG.log(Level.FINE, "Collected link source & target do not match");
        return false;
    }

    /**
     * Attaches an incoming collection link to the level's entity and records it in msd. At the
     * first or last level, the end point's pending EntityLinks gets the member links and the
     * collection ID on its outgoing side, but only when the link's source is that end point. At
     * level 0, incoming group 2 comes from level 1, so it fails that check. With size 1, both
     * end-point branches can run.
     */
    private void addIncoming(ChainEndPoints endPoints, ModelSnapshotData msd, EntityLinks allLinks, Pair<LinkID, ViewLink> incomingCollectionLink, int level, int size, Pair<EntityLinks, EntityLinks> endPointLinkMods) {
        allLinks.getViewIncomingLinks().add(incomingCollectionLink.getOne());
        msd.addToCollectedViewLinks(incomingCollectionLink.getOne(), incomingCollectionLink.getTwo());
        if (level == 0 && endPoints.getEndPt1() != null) {
            EntityLinks endEntLinks = endPointLinkMods.getOne();
            ViewLink vl = incomingCollectionLink.getTwo();
            if (endEntLinks != null) {
                if (vl.getEntities().getSourceID().equals(endPoints.getEndPt1())) {
                    endEntLinks.getModelOutgoingLinks().addAll(vl.getCollection());
                    endEntLinks.getViewOutgoingLinks().add(incomingCollectionLink.getOne());
                }
            }
        }
        if (level + 1 == size && endPoints.getEndPt2() != null) {
            EntityLinks endEntLinks = endPointLinkMods.getTwo();
            ViewLink vl = incomingCollectionLink.getTwo();
            if (endEntLinks != null) {
                if (vl.getEntities().getSourceID().equals(endPoints.getEndPt2())) {
                    endEntLinks.getModelOutgoingLinks().addAll(vl.getCollection());
                    endEntLinks.getViewOutgoingLinks().add(incomingCollectionLink.getOne());
                }
            }
        }
    }

    /**
     * Mirror of addIncoming: when the link's target is an end point, that end point records the
     * member links and collection ID on its incoming side.
     */
    private void addOutgoing(ChainEndPoints endPoints, ModelSnapshotData msd, EntityLinks allLinks, Pair<LinkID, ViewLink> outgoingCollectionLink, int level, int size, Pair<EntityLinks, EntityLinks> endPointLinkMods) {
        allLinks.getViewOutgoingLinks().add(outgoingCollectionLink.getOne());
        msd.addToCollectedViewLinks(outgoingCollectionLink.getOne(), outgoingCollectionLink.getTwo());
        if (level == 0 && endPoints.getEndPt1() != null) {
            EntityLinks endEntLinks = endPointLinkMods.getOne();
            ViewLink vl = outgoingCollectionLink.getTwo();
            if (endEntLinks != null) {
                if (vl.getEntities().getTargetID().equals(endPoints.getEndPt1())) {
                    endEntLinks.getModelIncomingLinks().addAll(vl.getCollection());
                    endEntLinks.getViewIncomingLinks().add(outgoingCollectionLink.getOne());
                }
            }
        }
        if (level + 1 == size && endPoints.getEndPt2() != null) {
            EntityLinks endEntLinks = endPointLinkMods.getTwo();
            ViewLink vl = outgoingCollectionLink.getTwo();
            if (endEntLinks != null) {
                if (vl.getEntities().getTargetID().equals(endPoints.getEndPt2())) {
                    endEntLinks.getModelIncomingLinks().addAll(vl.getCollection());
                    endEntLinks.getViewIncomingLinks().add(outgoingCollectionLink.getOne());
                }
            }
        }
    }

    /**
     * Identity hashing keeps the hash stable while chains are added. Two sets holding equal chains
     * also stay distinct as map keys or set members.
     */
    @Override
    public int hashCode() {
        return System.identityHashCode(this);
    }

    @Override
    public boolean equals(Object obj) {
        return this == obj;
    }

    /**
     * Level -1 and level size stand for end points 1 and 2, returned as given and possibly null.
     * Any other level returns its cached ID, creating and storing one on first use, so every later
     * lookup of that level gets the same ID, including lookups from neighbors.
     */
    private EntityID getOrAddEntityFromCache(ChainEndPoints endPoints, EntityID[] entityCache, int level, int size) {
        if (level < 0) {
            return endPoints.getEndPt1();
        }
        if (level >= size) {
            return endPoints.getEndPt2();
        }
        EntityID ent = entityCache[level];
        if (ent == null) {
            ent = EntityID.create();
            entityCache[level] = ent;
        }
        return ent;
    }

    /**
     * Linear scan over the levels; equals is called on entity, so empty slots never match.
     */
    private boolean contains(EntityID[] entityCache, EntityID entity) {
        for (EntityID entityID : entityCache) {
            if (entity.equals(entityID)) {
                return true;
            }
        }
        return false;
    }
}
