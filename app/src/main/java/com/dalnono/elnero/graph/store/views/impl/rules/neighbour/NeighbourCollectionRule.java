/*
 * Groups model entities that share a type, the same parent set and the same child set into
 * collections, and stands one collected view entity, joined by aggregated view links, in place of
 * each group. collect runs the pipeline: getCollectionSet keeps groups at or above the type's
 * minimum size, getCollectionLinks folds every model link of a grouped entity into one view link
 * per source/target pair, and insertCollections registers these with the snapshot and removes the
 * folded entities and links from the caller's maps. The snapshot and map fields are set per
 * collect call, and the neighbour and collectability caches are cleared at its start.
 * determineTouchedViewEntities separately gathers the existing view entities around modified model
 * entities.
 */
package com.dalnono.elnero.graph.store.views.impl.rules.neighbour;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.views.impl.CollectStrategy;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;
import com.dalnono.elnero.graph.store.views.impl.ModelSnapshotData;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.NeighbourMode;
import com.dalnono.elnero.graph.store.views.impl.structures.Pair;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;
import com.dalnono.elnero.graph.store.views.impl.tools.CollectionUtils;
import com.dalnono.elnero.graph.store.views.impl.tools.UncollectUtils;
import com.dalnono.elnero.util.BulkStatusDisplayer;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import org.openide.util.Exceptions;

public class NeighbourCollectionRule implements CollectStrategy {

    private final static Logger LOG = Logger.getLogger(NeighbourCollectionRule.class.getName());
    /**
     * Passed as the neighbour limit to CollectionUtils.isCollectable for every entity checked in
     * groupByNeighbours.
     */
    private static final int MAX_NEIGHBOURS = 20;
    private final InMemoryCollectionNodes _collectionNodes;
    /**
     * These five fields are assigned by collect or determineTouchedViewEntities and read by the
     * helpers, so the helpers only work after the matching public method has set them.
     */
    private ModelSnapshotData _msd;
    private GraphStructureMods _imsm;
    private GraphDataMods _imdm;
    private Map<EntityID, EntityLinks> _entities;
    private Map<LinkID, LinkEntityIDs> _links;
    /**
     * determineTouchedViewEntities returns this same instance and clears it on each call, so a
     * caller that keeps the returned set sees it emptied and refilled on the next call.
     */
    private final Set<EntityID> _touchedViewEntities = new HashSet<>();
    private final UncollectUtils _uncollectUtils;
    /**
     * Only PARENTS and CHILDREN inner maps are created, so getEntities can look up exactly these
     * two modes.
     */
    private final Map<NeighbourMode, Map<EntityID, Set<EntityID>>> _neighbourCache = new HashMap<>();
    /**
     * Holds only results of successful checks; a failed check is returned as false but not stored,
     * so it is retried on the next lookup.
     */
    private final Map<EntityID, Boolean> _collectableCache = new HashMap<>();

    public NeighbourCollectionRule(InMemoryCollectionNodes collectionNodes) {
        _collectionNodes = collectionNodes;
        _uncollectUtils = new UncollectUtils(collectionNodes);
        _neighbourCache.put(NeighbourMode.PARENTS, new HashMap<EntityID, Set<EntityID>>());
        _neighbourCache.put(NeighbourMode.CHILDREN, new HashMap<EntityID, Set<EntityID>>());
    }

    @Override
    public void collect(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links) throws GraphStoreException {
        // The helpers read these fields rather than parameters, so they must be assigned before
        // getCollectionSet runs.
        _msd = msd;
        _entities = entities;
        _links = links;

        // Cached neighbour sets and collectability were computed against the previous snapshot and
        // entity map, so they are dropped before regrouping.
        _neighbourCache.get(NeighbourMode.PARENTS).clear();
        _neighbourCache.get(NeighbourMode.CHILDREN).clear();
        _collectableCache.clear();

        Map<Integer, Set<EntityID>> collections = getCollectionSet();

        // groupingBy places each entity in exactly one group, so an entity belongs to at most one
        // collection and the inverted map has no conflicting keys.
        Map<EntityID, Integer> modelEntityToCollectionKey = invert(collections);

        //create collection links
        Map<Pair<Integer, Integer>, ViewLink> collectionToCollectionCollectionLink = new HashMap<>();
        // Keys mix collection keys (Integer) and model entity IDs; which side is an Integer tells
        // addLinks later which endpoint is a collection.
        Map<Pair<Integer, EntityID>, ViewLink> collectionToModelCollectionLink = new HashMap<>();
        Map<Pair<EntityID, Integer>, ViewLink> modelToCollectionCollectionLink = new HashMap<>();
        //gives the same collection entity ID to identical collections within this run
        Map<Set<EntityID>, EntityID> collectionEntitiesToCollectionEntity = new HashMap<>();

        // Fills the three maps with view links whose endpoints and folded model link IDs are set;
        // they get their own LinkID only in addLinks.
        getCollectionLinks(collections, modelEntityToCollectionKey, entities, collectionEntitiesToCollectionEntity, links, collectionToCollectionCollectionLink, collectionToModelCollectionLink, modelToCollectionCollectionLink);

        //begin insertion of new collected view entities and links

        insertCollections(collections, collectionToCollectionCollectionLink, collectionToModelCollectionLink, modelToCollectionCollectionLink);

    }

    private void insertCollections(
            Map<Integer, Set<EntityID>> collections,
            Map<Pair<Integer, Integer>, ViewLink> collectionToCollectionCollectionLink,
            Map<Pair<Integer, EntityID>, ViewLink> collectionToModelCollectionLink,
            Map<Pair<EntityID, Integer>, ViewLink> modelToCollectionCollectionLink) throws GraphStoreException {
        // Shared across the three addLinks calls, so a collection that appears in several link
        // maps becomes a single ViewEntity keyed by its collection number.
        Map<Integer, Pair<EntityID, ViewEntity>> collectionMap = new HashMap<>();

        addLinks(collections, collectionToCollectionCollectionLink, collectionMap);

        addLinks(collections, collectionToModelCollectionLink, collectionMap);

        addLinks(collections, modelToCollectionCollectionLink, collectionMap);

        // keySet is a view of the map handed to collect, so removing from it takes the collected
        // model entities out of the caller's entity map.
        Set<EntityID> entityKeySet = _entities.keySet();
        for (Map.Entry<Integer, Set<EntityID>> collectionEntry : collections.entrySet()) {
            Set<EntityID> value = collectionEntry.getValue();
            entityKeySet.removeAll(value);
        }

        // Every model link folded into a collection link is then dropped from the caller's link
        // map, which now holds only links that are still shown on their own.
        removeFromLinks(collectionToCollectionCollectionLink);

        removeFromLinks(collectionToModelCollectionLink);

        removeFromLinks(modelToCollectionCollectionLink);
    }

    /**
     * Takes a raw map so any of the three link maps fits; only the values are read, so the key
     * type named in the cast has no effect.
     */
    private void removeFromLinks(Map collectionLinks) {
        Set<LinkID> linkKeySet = _links.keySet();
        for (Object rawEntry : collectionLinks.entrySet()) {
            Map.Entry<Pair<Integer, EntityID>, ViewLink> entry = (Map.Entry<Pair<Integer, EntityID>, ViewLink>) rawEntry;

            ViewLink viewLink = entry.getValue();
            linkKeySet.removeAll(viewLink.getCollection());
        }

    }

    /**
     * Each aggregated view link gets a fresh LinkID and is registered with the snapshot; then the
     * collection side or sides gain a ViewEntity, and an uncollected model endpoint has its view
     * links rewired to the new link.
     */
    private void addLinks(Map<Integer, Set<EntityID>> collections, Map collectionLinks, Map<Integer, Pair<EntityID, ViewEntity>> collectionMap) throws GraphStoreException {
        for (Object rawEntry : collectionLinks.entrySet()) {
            Map.Entry<Pair<Integer, Integer>, ViewLink> entry = (Map.Entry<Pair<Integer, Integer>, ViewLink>) rawEntry;

            Pair key = entry.getKey();
            ViewLink viewLink = entry.getValue();

            // A new ID is created on every call, so collection links do not keep IDs across
            // collect runs.
            LinkID collectionLinkId = LinkID.create();

            _msd.addToCollectedViewLinks(collectionLinkId, viewLink);
            LinkEntityIDs linkEntities = viewLink.getEntities();

            Object objectSrc = key.getOne();
            Object objectTarget = key.getTwo();

            // getCollectionLinks puts an Integer (collection key) on a side that is collected and
            // an EntityID on a side that is not, so these type checks pick the case.
            boolean srcIsInt = (objectSrc instanceof Integer);
            boolean trgIsInt = (objectTarget instanceof Integer);
            if (srcIsInt && trgIsInt) {
                //both src and trg belong in a collection

                addCollectionEntitySrc(collectionMap, (Integer) objectSrc, collections, linkEntities, collectionLinkId, viewLink);
                addCollectionEntityTrg(collectionMap, (Integer) objectTarget, collections, linkEntities, collectionLinkId, viewLink);
            } else if (srcIsInt) {
                //we know the src belongs in a collection, the target does not

                addCollectionEntitySrc(collectionMap, (Integer) objectSrc, collections, linkEntities, collectionLinkId, viewLink);

                //we know the target does not belong in a collection
                EntityID trgModelEntity = (EntityID) objectTarget;
                // Example: target T had incoming links L1 and L2 from collected entities A and B;
                // the view link holds {L1, L2}, so T's incoming view links lose L1 and L2 and gain
                // the single collection link.
                EntityLinks entityLinks = _entities.get(trgModelEntity);
                entityLinks.getViewIncomingLinks().removeAll(viewLink.getCollection());
                entityLinks.getViewIncomingLinks().add(collectionLinkId);
            } else if (trgIsInt) {
                //we know the target belongs in a collection, the src does not

                addCollectionEntityTrg(collectionMap, (Integer) objectTarget, collections, linkEntities, collectionLinkId, viewLink);
                //we know the source does not belong in a collection
                EntityID srcModelEntity = (EntityID) objectSrc;
                EntityLinks entityLinks = _entities.get(srcModelEntity);
                entityLinks.getViewOutgoingLinks().removeAll(viewLink.getCollection());
                entityLinks.getViewOutgoingLinks().add(collectionLinkId);
            } else {
                // Reached only when neither side of the key is an Integer.
                throw new IllegalStateException("Target nor source entity is valid, there is a problem with the algorithm");
            }
        }
    }

    /**
     * Creates the collection's ViewEntity on first use, then records the collection link as
     * incoming and the folded model links as model incoming links; addCollectionEntitySrc mirrors
     * this for the outgoing side.
     */
    private Pair<EntityID, ViewEntity> addCollectionEntityTrg(Map<Integer, Pair<EntityID, ViewEntity>> collectionMap, Integer objectTarget, Map<Integer, Set<EntityID>> collections, LinkEntityIDs linkEntities, LinkID collectionLinkId, ViewLink viewLink) throws GraphStoreException {
        Pair<EntityID, ViewEntity> collectionPair = collectionMap.get(objectTarget);
        if (collectionPair == null) {
            Set<EntityID> entsToCollect = collections.get(objectTarget);

            // The type is read from any one member; every member shares it because
            // groupByNeighbours groups by the same getEntityType result. Groups come from
            // groupingBy, so the set is never empty.
            String entType = _msd.getEntityType(entsToCollect.iterator().next());
            EntityLinks entLinks = new EntityLinks();
            ViewEntity ve = new ViewEntity(entType, entsToCollect, entLinks);

            // The view entity takes its ID from the first view link that reaches this collection;
            // later links only add to its link sets.
            collectionPair = new Pair<>(linkEntities.getTargetID(), ve);
            collectionMap.put(objectTarget, collectionPair);
        }
        EntityLinks entLinks = collectionPair.getTwo().getAllLinks();
        entLinks.getViewIncomingLinks().add(collectionLinkId);
        entLinks.getModelIncomingLinks().addAll(viewLink.getCollection());

        // Runs on every link, so the same pair is registered again each time the collection gains
        // a link.
        _msd.addToCollectedViewEntities(collectionPair.getOne(), collectionPair.getTwo());
        return collectionPair;
    }

    private Pair<EntityID, ViewEntity> addCollectionEntitySrc(Map<Integer, Pair<EntityID, ViewEntity>> collectionMap, Integer objectSrc, Map<Integer, Set<EntityID>> collections, LinkEntityIDs linkEntities, LinkID collectionLinkId, ViewLink viewLink) throws GraphStoreException {
        Pair<EntityID, ViewEntity> collectionPair = collectionMap.get(objectSrc);
        if (collectionPair == null) {
            Set<EntityID> entsToCollect = collections.get(objectSrc);
            String entType = _msd.getEntityType(entsToCollect.iterator().next());
            EntityLinks entLinks = new EntityLinks();
            ViewEntity ve = new ViewEntity(entType, entsToCollect, entLinks);

            collectionPair = new Pair<>(linkEntities.getSourceID(), ve);
            collectionMap.put(objectSrc, collectionPair);
        }
        EntityLinks entLinks = collectionPair.getTwo().getAllLinks();
        entLinks.getViewOutgoingLinks().add(collectionLinkId);
        entLinks.getModelOutgoingLinks().addAll(viewLink.getCollection());

        _msd.addToCollectedViewEntities(collectionPair.getOne(), collectionPair.getTwo());
        return collectionPair;
    }

    private void getCollectionLinks(Map<Integer, Set<EntityID>> collections, Map<EntityID, Integer> modelEntityToCollectionKey, Map<EntityID, EntityLinks> entities, Map<Set<EntityID>, EntityID> collectionEntitiesToCollectionEntity, Map<LinkID, LinkEntityIDs> links, Map<Pair<Integer, Integer>, ViewLink> collectionToCollectionCollectionLink, Map<Pair<Integer, EntityID>, ViewLink> collectionToModelCollectionLink, Map<Pair<EntityID, Integer>, ViewLink> modelToCollectionCollectionLink) throws GraphStoreException {

        // A set, so a link between two collected entities, which both list it, is folded only
        // once.
        Set<LinkID> allLinksToCollect = new HashSet<>();

        //tracks which view entity IDs have been reused for which collection
        Map<EntityID, Set<EntityID>> collectionEntitiesReused = new HashMap<>();

        //put all to-collect links into one set
        for (Map.Entry<Integer, Set<EntityID>> entry : collections.entrySet()) {
            Set<EntityID> collection = entry.getValue();
            for (EntityID collectionEntity : collection) {
                EntityLinks entLinks = entities.get(collectionEntity);
                allLinksToCollect.addAll(entLinks.getModelLinks());
            }
        }
        //add the links to the correct links add the collectionEntities where needed
        for (LinkID linkID : allLinksToCollect) {
            LinkEntityIDs linkEntities = links.get(linkID);
            EntityID sourceID = linkEntities.getSourceID();
            EntityID targetID = linkEntities.getTargetID();
            Integer sourceKey = modelEntityToCollectionKey.get(sourceID);
            Integer targetKey = modelEntityToCollectionKey.get(targetID);
            Pair key;
            Map map;
            //based on sourceKey and targetKey, select the right key to be used
            //based on which entities are collected, select a different Linkmap
            EntityID src = null;
            EntityID trg = null;
            if (sourceKey != null && targetKey != null) {
                //both source and target exist in a collection, wrap in the key
                key = new Pair<>(sourceKey, targetKey);
                map = collectionToCollectionCollectionLink;
            } else if (sourceKey == null) {
                //source does not exist in a collection, but target does
                key = new Pair<>(sourceID, targetKey);
                map = modelToCollectionCollectionLink;
                src = sourceID;
            } else {
                //target does not exist in a collection, but source does
                key = new Pair<>(sourceKey, targetID);
                map = collectionToModelCollectionLink;
                trg = targetID;
            }

            //see if a collection link already exists, if it doesn't create it
            ViewLink viewLink = (ViewLink) map.get(key);
            // Only the first link for a given key builds the view link; later links with the same
            // key just add their IDs to it below.
            if (viewLink == null) {
                Set collectionSrc = null;
                Set collectionTrg = null;

                // src still null here means the source side is a collection whose view entity ID
                // must be chosen.
                if (src == null) {
                    //reuse the view entity as a collection if possible.
                    collectionSrc = collections.get(sourceKey);
                    Pair<EntityID, ViewEntity> entPair = _collectionNodes.getFirstViewEntityThatIsACollection(collectionSrc);
                    // A view entity already registered as collected in this snapshot is not
                    // offered for reuse again.
                    if (entPair != null && !_msd.collectedViewEntitiesContains(entPair.getOne())) {
                        EntityID temp = entPair.getOne();
                        // Example: the old view collection E is offered for {A, B} first, so E is
                        // recorded for {A, B}; a later link to {A, B} gets E again, but a
                        // different collection {A, C} that is offered E gets null and falls
                        // through to a new ID.
                        src = reuseIfPossible(collectionEntitiesReused, temp, collectionSrc);
                    }
                }
                if (trg == null) {
                    //reuse the view entity as a collection if possible.
                    collectionTrg = collections.get(targetKey);
                    Pair<EntityID, ViewEntity> entPair = _collectionNodes.getFirstViewEntityThatIsACollection(collectionTrg);
                    if (entPair != null && !_msd.collectedViewEntitiesContains(entPair.getOne())) {
                        EntityID temp = entPair.getOne();
                        trg = reuseIfPossible(collectionEntitiesReused, temp, collectionTrg);
                    }

                }

                // Fallback keyed by the set's contents: collection 0 as source of links to X and
                // to Y gives two keys, yet both view links get the same source ID.
                if (src == null) {
                    //re-use collection id if possible
                    src = collectionEntitiesToCollectionEntity.get(collectionSrc);
                    if (src == null) {
                        src = EntityID.create();
                        collectionEntitiesToCollectionEntity.put(collectionSrc, src);
                    }
                }
                if (trg == null) {
                    //re-use collection id if possible
                    trg = collectionEntitiesToCollectionEntity.get(collectionTrg);
                    if (trg == null) {
                        trg = EntityID.create();
                        collectionEntitiesToCollectionEntity.put(collectionTrg, trg);
                    }
                }

                //create view link with new source, target collectionEntity entities
                viewLink = new ViewLink(src, trg);
                //here we place an unfinished link in to collectionToXLinkMap
                map.put(key, viewLink);
            }

            //add link so that collection link knows what to render
            viewLink.getCollection().add(linkID);
        }
    }

    /**
     * Reuse is allowed if the view entity ID has not been reused in this run, or if the set it was
     * reused for contains every entity of the new collection.
     */
    private boolean canReuseCollectionEntityID(Map<EntityID, Set<EntityID>> collectionEntitiesReused, EntityID entity, Set<EntityID> collection) {
        Set<EntityID> set = collectionEntitiesReused.get(entity);
        if (set == null) {
            //not re-used before
            return true;
        }
        // re-used but not significantly different
        return set.containsAll(collection);
    }

    private EntityID reuseIfPossible(Map<EntityID, Set<EntityID>> collectionEntitiesReused, EntityID entity, Set<EntityID> collection) {

        if (canReuseCollectionEntityID(collectionEntitiesReused, entity, collection)) {
            // Overwrites any earlier record, so the containment check later compares against the
            // most recent collection given this ID.
            collectionEntitiesReused.put(entity, collection);
            return entity;
        }
        return null;
    }

    private Map<EntityID, Integer> invert(Map<Integer, Set<EntityID>> collections) {
        //invert map for quick lookup later
        Map<EntityID, Integer> modelEntityToCollectionKey = new HashMap<>();
        for (Map.Entry<Integer, Set<EntityID>> entry : collections.entrySet()) {
            Integer key = entry.getKey();
            Set<EntityID> value = entry.getValue();
            for (EntityID entityID : value) {
                modelEntityToCollectionKey.put(entityID, key);
            }
        }
        return modelEntityToCollectionKey;
    }

    /**
     * Example: for type t with minimum 3, entities sharing parents {P} and no children form a
     * group of 4 and get key 0; a group of 2 with other neighbours is skipped. Keys count up from
     * 0 across all types.
     */
    private Map<Integer, Set<EntityID>> getCollectionSet() throws GraphStoreException {
        Map<Integer, Set<EntityID>> collectionsToMake = new HashMap<>();

        int keyCounter = 0;

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "Incoming entities {0}", _entities.toString());
        }
        Map<String, Map<Set<EntityID>, Map<Set<EntityID>, List<EntityID>>>> groupByNeighbours = groupByNeighbours();
        for (Map.Entry<String, Map<Set<EntityID>, Map<Set<EntityID>, List<EntityID>>>> entry : groupByNeighbours.entrySet()) {
            String type = entry.getKey();

            //entities are grouped by type, then parents, then children
            int min = _msd.getMinEntityCountForCollection(type);

            Map<Set<EntityID>, Map<Set<EntityID>, List<EntityID>>> parentGroup = entry.getValue();
            for (Map.Entry<Set<EntityID>, Map<Set<EntityID>, List<EntityID>>> parentsEntry : parentGroup.entrySet()) {
                Map<Set<EntityID>, List<EntityID>> childrenGroup = parentsEntry.getValue();
                for (Map.Entry<Set<EntityID>, List<EntityID>> childrenEntry : childrenGroup.entrySet()) {

                    List<EntityID> group = childrenEntry.getValue();
                    if (group.size() >= min) {
                        // Copied into a HashSet so the collection can serve as a content-compared
                        // key in collectionEntitiesToCollectionEntity.
                        collectionsToMake.put(keyCounter++, new HashSet<>(group));
                    }
                }

            }
        }
        return collectionsToMake;
    }

    private Map<String, Map<Set<EntityID>, Map<Set<EntityID>, List<EntityID>>>> groupByNeighbours() {
        // The format string keeps %d for the running count and fixes the total to the current
        // entity count.
        BulkStatusDisplayer status = new BulkStatusDisplayer("Grouping neighbors (%d/" + _entities.size() + ")");
        // Nested groupingBy builds type, then parent set, then child set; the sets compare by
        // content, so entities with equal neighbour sets land in the same list. peek only advances
        // the status counter.
        Map<String, Map<Set<EntityID>, Map<Set<EntityID>, List<EntityID>>>> grouped = _entities.keySet().stream().
                peek((EntityID t) -> {
                    status.increment();
                }).
                filter(this::isCollectable).
                collect(Collectors.groupingBy((EntityID entity) -> {
                    return getType(entity);
                }, Collectors.groupingBy((EntityID entity) -> {
                    return getEntities(entity, NeighbourMode.PARENTS);
                }, Collectors.groupingBy((EntityID entity) -> {
                    return getEntities(entity, NeighbourMode.CHILDREN);
                }))));
        return grouped;

    }

    /**
     * On a failed lookup the stack trace is printed and all such entities fall under one shared
     * type key.
     */
    private String getType(EntityID entity) {
        try {
            return _msd.getEntityType(entity);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
            return "";
        }
    }

    /**
     * Locks on this instance while reading and writing the cache; a failure yields false for this
     * call only.
     */
    synchronized private boolean isCollectable(EntityID entity) {
        Boolean collectable = _collectableCache.get(entity);
        if (collectable == null) {
            try {
                collectable = CollectionUtils.isCollectable(_msd, entity, MAX_NEIGHBOURS);
                _collectableCache.put(entity, collectable);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
                collectable = false;
            }
        }
        return collectable;
    }

    /**
     * Results are cached per mode; a failed lookup returns an empty set that is not cached.
     */
    synchronized private Set<EntityID> getEntities(EntityID entity, NeighbourMode mode) {
        Map<EntityID, Set<EntityID>> neighboursCache = _neighbourCache.get(mode);
        Set<EntityID> neighbours = neighboursCache.get(entity);
        if (neighbours == null) {
            try {
                neighbours = CollectionUtils.getEntities(_msd, _entities, _links, entity, mode);
                neighboursCache.put(entity, neighbours);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
                // An empty set equals any other empty set, so an entity whose lookup fails groups
                // with entities that have no neighbours in this mode.
                neighbours = Collections.EMPTY_SET;
            }
        }
        return neighbours;
    }

    /**
     * Returns the view entity itself plus the targets of its view outgoing links (CHILDREN) or the
     * sources of its view incoming links (PARENTS).
     */
    private Set<EntityID> getViewNeighbour(EntityID ent, NeighbourMode mode) throws GraphStoreException {
        Map<EntityID, ViewEntity> viewEntities = _collectionNodes.getViewEntities();
        Set<EntityID> touched = new HashSet<>();
        touched.add(ent);
        ViewEntity ve = viewEntities.get(ent);

        Map<LinkID, EntityID> map;
        switch (mode) {
            case CHILDREN:
                map = _collectionNodes.getTargets(ve.getAllLinks().getViewOutgoingLinks());
                break;
            case PARENTS:
                map = _collectionNodes.getSources(ve.getAllLinks().getViewIncomingLinks());
                break;
            default:
                throw new IllegalArgumentException("Unsupported mode");
        }

        for (Map.Entry<LinkID, EntityID> entry : map.entrySet()) {
            EntityID value = entry.getValue();
            //this is a sibling
            touched.add(value);
        }
        return touched;
    }

    /**
     * For each incoming link it takes the source's children, and for each outgoing link the
     * target's parents, so the result holds ve, its direct view neighbours and every entity
     * sharing one of them.
     */
    private Set<EntityID> getViewSiblings(Map<LinkID, ViewLink> viewLinks, ViewEntity ve) throws GraphStoreException {

        Set<EntityID> touched = new HashSet<>();
        EntityLinks allLinks = ve.getAllLinks();
        for (LinkID incomingLinkID : allLinks.getViewIncomingLinks()) {
            ViewLink vl = viewLinks.get(incomingLinkID);
            LinkEntityIDs entities = vl.getEntities();
            touched.addAll(getViewNeighbour(entities.getSourceID(), NeighbourMode.CHILDREN));
        }
        for (LinkID outgoingLinkID : allLinks.getViewOutgoingLinks()) {
            ViewLink vl = viewLinks.get(outgoingLinkID);
            LinkEntityIDs entities = vl.getEntities();
            touched.addAll(getViewNeighbour(entities.getTargetID(), NeighbourMode.PARENTS));
        }
        return touched;
    }

    /**
     * Each given model entity is expected to be held by a view entity, since the pair from
     * getViewEntityPair is used without a null check.
     */
    private Set<EntityID> lookupTouched(Set<EntityID> existingModelEntitiesInView) throws GraphStoreException {
        //collect the view siblings of the view entities holding the given model entities

        //map of view links
        Map<LinkID, ViewLink> viewLinks = _collectionNodes.getViewLinks();
        Set<EntityID> touched = new HashSet<>();
        for (EntityID existingModelEntity : existingModelEntitiesInView) {
            Pair<EntityID, ViewEntity> viewEntityPair = _collectionNodes.getViewEntityPair(existingModelEntity);
            ViewEntity ve = viewEntityPair.getTwo();

            //get view siblings of ve and add them to touched
            touched.addAll(getViewSiblings(viewLinks, ve));
        }
        return touched;
    }

    @Override
    public Set<EntityID> determineTouchedViewEntities(GraphStructureMods imsm, GraphDataMods imdm) throws GraphStoreException {
        // Clearing first makes the returned set reflect only this call's modifications.
        _touchedViewEntities.clear();
        _imsm = imsm;
        _imdm = imdm;
        //get the ModelEntityIDs that currently exist in the view that have been modified
        Set<EntityID> existingModelEntitiesInView = _uncollectUtils.getExistingModelEntitiesInView(_imsm, _imdm);
        // The touched set is passed with a separate copy as the second argument, and the result of
        // addNeighbouringCollections becomes the returned set.
        Set<EntityID> touchedFormExistingModelEntitiesInView = lookupTouched(existingModelEntitiesInView);
        //add the neighbouring collections of the touched view entities
        _touchedViewEntities.addAll(_uncollectUtils.addNeighbouringCollections(touchedFormExistingModelEntitiesInView,
                new HashSet<>(touchedFormExistingModelEntitiesInView)));

        return _touchedViewEntities;
    }
}
