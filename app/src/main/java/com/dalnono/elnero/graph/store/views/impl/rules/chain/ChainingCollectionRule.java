/*
 * Finds chains of entities that each have few distinct neighbours and groups similar chains into
 * collections. A chain runs from a start end point with many parents or children to either a
 * second well-connected end point or a dead end. collect scans the entity map and builds chains
 * outward from qualifying end points. It then groups the chains by end-point pair, splits each
 * group into sets of matching chains, keeps the collectable sets, has them collect into the shared
 * collection nodes, and rewrites the end points' view links. determineTouchedViewEntities works on
 * the existing view instead: from each changed model entity it walks view links both ways to the
 * chain's end points and gathers the view entities between them.
 */
package com.dalnono.elnero.graph.store.views.impl.rules.chain;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.views.collect.CollectionSettings;
import com.dalnono.elnero.graph.store.views.impl.CollectStrategy;
import com.dalnono.elnero.graph.store.views.impl.InMemoryCollectionNodes;
import com.dalnono.elnero.graph.store.views.impl.ModelSnapshotData;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.LinkDirection;
import com.dalnono.elnero.graph.store.views.impl.structures.NeighbourMode;
import com.dalnono.elnero.graph.store.views.impl.structures.Pair;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;
import com.dalnono.elnero.graph.store.views.impl.tools.CollectionUtils;
import com.dalnono.elnero.graph.store.views.impl.tools.UncollectUtils;
import com.dalnono.elnero.util.BulkStatusDisplayer;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Groups chains of sparsely connected entities, hanging off common end points,
 * into collections.
 */
public class ChainingCollectionRule implements CollectStrategy {
    /**
     * Base count of neighbours an entity needs to act as an end point; collect scales it by the
     * rule ratio into _minRequired.
     */
    private static final int MIN_REQUIRED = 3;
    /**
     * Passed as the limit when collect counts an entity's parents or children, and to
     * Chain.isCollectable.
     */
    private static final int MAX_NEIGHBOURS = 2;
    private static final Logger LOG = Logger.getLogger(ChainingCollectionRule.class.getName());

    private final InMemoryCollectionNodes _collectionNodes;
    /**
     * Set by each collect call and read by the chain-building helpers, so those helpers only work
     * on the maps of the latest collect.
     */
    private Map<EntityID, EntityLinks> _entities;
    private Map<LinkID, LinkEntityIDs> _links;
    private ModelSnapshotData _msd;

    private GraphStructureMods _imsm;
    private GraphDataMods _imdm;
    private final UncollectUtils _uncollectUtils;
    /**
     * Reused across determineTouchedViewEntities calls: it is cleared at the start of each call
     * and returned directly, so a caller holding the result sees it emptied by the next call.
     */
    private final Set<EntityID> _touchedViewEntities = new HashSet<>();
    /**
     * Only assigned in collect, but the touched-entity walks read it too, so they use the value
     * left by the latest collect, or 0 before any.
     */
    private int _minRequired;
    private static final boolean SKIP_THIS_COLLECTION = false;

    public ChainingCollectionRule(InMemoryCollectionNodes collectionNodes) {
        _collectionNodes = collectionNodes;
        _uncollectUtils = new UncollectUtils(collectionNodes);
    }

    @Override
    public void collect(ModelSnapshotData msd, Map<EntityID, EntityLinks> entities, Map<LinkID, LinkEntityIDs> links) throws GraphStoreException {
        // The cast truncates: a ratio of 1.5 gives 4 (from 4.5), and 0.5 gives 1 (from 1.5).
        _minRequired = (int) (MIN_REQUIRED * CollectionSettings.getDefault().getRuleRatio());
        _entities = entities;
        _links = links;
        _msd = msd;

        Iterator<EntityID> entItr = _entities.keySet().iterator();
        Set<Chain> allChains = new HashSet<>();
        Set<EntityID> allVisitedEntities = new HashSet<>();
        Set<EntityID> entitiesInChains = new HashSet();
        BulkStatusDisplayer status = new BulkStatusDisplayer("Grouping chains (%d/" + _entities.size() + ")");
        while (entItr.hasNext()) {
            status.increment();
            EntityID entity = entItr.next();
            // ignore if we've already visited this entity
            if (allVisitedEntities.contains(entity)) {
                continue;
            }
            // get the in/out neighbours of the entity to see if we need to scan for chains
            Set<EntityID> parentEntities = CollectionUtils.getEntities(_msd, _entities, _links, entity, NeighbourMode.PARENTS, MAX_NEIGHBOURS);
            Set<EntityID> childrenEntities = CollectionUtils.getEntities(_msd, _entities, _links, entity, NeighbourMode.CHILDREN, MAX_NEIGHBOURS);

            // An entity with at least _minRequired parents is a start end point, and each parent
            // is followed as a possible chain; with _minRequired 3 and parents A, B and C, three
            // chains are tried, each starting here.
            if (parentEntities.size() >= _minRequired) {
                for (EntityID sourceID : parentEntities) {
                    addChain(allChains, allVisitedEntities, entitiesInChains, entity, sourceID);
                }
            }
            if (childrenEntities.size() >= _minRequired) {
                for (EntityID targetID : childrenEntities) {
                    addChain(allChains, allVisitedEntities, entitiesInChains, entity, targetID);
                }
            }
            // Interior entities of kept chains were already added here by addChain, so the loop
            // never starts a scan from them.
            allVisitedEntities.add(entity);
        }
        status.clear();
        // Grouping and collecting run once, after every chain has been found.
        collectChains(allChains);
    }

    private void collectChains(Set<Chain> allChains) throws GraphStoreException {
        if (allChains.isEmpty()) {
            return;
        }
        // Chains with equal end-point pairs share one group; each group is split into sets of
        // matching chains, and sets failing ChainSet.isCollectable are dropped before anything is
        // changed.
        Map<ChainEndPoints, Set<Chain>> groupedChains = groupChains(allChains);
        Map<ChainEndPoints, Set<ChainSet>> groupedCollectableChains = new HashMap<>();

        for (Map.Entry<ChainEndPoints, Set<Chain>> entry : groupedChains.entrySet()) {
            ChainEndPoints endPoints = entry.getKey();
            Set<Chain> collectionChainSet = entry.getValue();
            Set<ChainSet> collectableChains = createCollectableChains(collectionChainSet);
            Iterator<ChainSet> iterator = collectableChains.iterator();
            while (iterator.hasNext()) {
                ChainSet next = iterator.next();
                if (!next.isCollectable(_msd)) {
                    // Removing through the iterator avoids a ConcurrentModificationException on
                    // the set being scanned.
                    iterator.remove();
                }
            }
            if (!collectableChains.isEmpty()) {
                groupedCollectableChains.put(endPoints, collectableChains);
            }
        }

        makeCollections(groupedCollectableChains);
    }

    private void makeCollections(Map<ChainEndPoints, Set<ChainSet>> chains) throws GraphStoreException {
        for (Map.Entry<ChainEndPoints, Set<ChainSet>> entry : chains.entrySet()) {
            ChainEndPoints endPoints = entry.getKey();
            Set<ChainSet> innerChains = entry.getValue();
            // Gathers link changes for end point 1 in getOne and end point 2 in getTwo across
            // every chain set sharing these end points, so they are applied once per pair after
            // all sets have collected.
            Pair<EntityLinks, EntityLinks> endPointLinkMods = new Pair(new EntityLinks(), new EntityLinks());

            for (ChainSet chainSet : innerChains) {
                chainSet.collect(endPoints, _msd, _collectionNodes, _entities, _links, endPointLinkMods);
            }
            if (endPoints.getEndPt1() != null) {
                EntityLinks endPt1Links = _entities.get(endPoints.getEndPt1());
                EntityLinks mods = endPointLinkMods.getOne();
                applyLinkMods(endPt1Links, mods);
            }
            // End point 2 is null for chains ending in a dead end, and then there is nothing to
            // rewrite on that side.
            if (endPoints.getEndPt2() != null) {
                EntityLinks endPt2Links = _entities.get(endPoints.getEndPt2());
                EntityLinks mods = endPointLinkMods.getTwo();
                applyLinkMods(endPt2Links, mods);
            }
        }
    }

    /**
     * Applies removals before additions, so a link ID present both among the collected model links
     * and the new view links stays in the end point's view set.
     */
    private void applyLinkMods(EntityLinks endPtLinks, EntityLinks mods) {
        //replace the incoming model links that were collected with their view links
        Set<LinkID> viewIncoming = endPtLinks.getViewIncomingLinks();
        viewIncoming.removeAll(mods.getModelIncomingLinks());
        viewIncoming.addAll(mods.getViewIncomingLinks());
        //replace the outgoing model links that were collected with their view links
        Set<LinkID> viewOutgoing = endPtLinks.getViewOutgoingLinks();
        viewOutgoing.removeAll(mods.getModelOutgoingLinks());
        viewOutgoing.addAll(mods.getViewOutgoingLinks());
    }

    private Set<ChainSet> createCollectableChains(Set<Chain> collectionChainSet) {
        Set<ChainSet> collection = new HashSet<>();
        for (Chain chain : collectionChainSet) {
            addOrCreate(collection, chain);
        }
        return collection;
    }

    private void addOrCreate(Set<ChainSet> collections, Chain chain) {
        for (Set<Chain> collection : collections) {
            // A chain joins the first set whose first-iterated member it matches and is not
            // compared with that set's other members; a chain matching no set starts a new one.
            if (collection.iterator().next().matches(chain)) {
                collection.add(chain);
                return;
            }
        }

        ChainSet s = new ChainSet();
        s.add(chain);
        collections.add(s);
    }

    private Map<ChainEndPoints, Set<Chain>> groupChains(Set<Chain> chains) {
        Map<ChainEndPoints, Set<Chain>> collectableChains = new HashMap<>();
        for (Chain chain : chains) {
            addOrCreate(collectableChains, chain);
        }
        return collectableChains;
    }

    private void addOrCreate(Map<ChainEndPoints, Set<Chain>> collectableChains, Chain chain) {
        // The key is rebuilt from each chain's end points, so grouping depends on ChainEndPoints
        // equality, including a null second end point for dead-end chains.
        ChainEndPoints cep = new ChainEndPoints(chain.getEndPt1(), chain.getEndPt2());
        Set<Chain> collection = collectableChains.get(cep);
        if (collection == null) {
            collection = new HashSet<>();
            collectableChains.put(cep, collection);
        }
        collection.add(chain);
    }

    private void addChain(Set<Chain> allChains, Set<EntityID> allVisitedEntities, Set<EntityID> entitiesInChains, EntityID startEndPoint, EntityID nextPossibleChainEntity) throws GraphStoreException {
        // The per-chain visited set starts with the start end point, so the walk cannot pass back
        // through it.
        Chain chain = new Chain(_entities, _links);
        Set<EntityID> visitedChainEntities = new HashSet<>();
        visitedChainEntities.add(startEndPoint);
        chain.addEndPoint(startEndPoint);
        chain = buildChain(chain, nextPossibleChainEntity, visitedChainEntities, entitiesInChains);
        // Chains discarded while building, or failing the collectable check, leave both shared
        // sets untouched, so their entities can still join another chain.
        if (chain.hasChainEntities()) {
            if (chain.isCollectable(_msd, MAX_NEIGHBOURS)) {
                allChains.add(chain);
                // and add any visited entities, they've just been done
                // as potential start ents and we could get duplicates
                entitiesInChains.addAll(chain.getChainEntitiesWithOutEndPoints());
                allVisitedEntities.addAll(chain.getChainEntitiesWithOutEndPoints());
            }
        }
    }

    private boolean isNeighbourChainable(Set<EntityID> neighbour) {
        int neighbourCount = neighbour.size();
        // True when the entity has fewer distinct neighbours than _minRequired: with _minRequired
        // 3, an entity with two neighbours continues a chain, while one with three becomes an end
        // point.
        return neighbourCount <= _minRequired - 1;//fewer neighbours than needed for an end point
    }

    private Chain buildChain(Chain chain, EntityID ent, Set<EntityID> visitedEntities, Set<EntityID> entitiesInChains) throws GraphStoreException {

        //if the entity is already in a chain stop and we discard the chain
        if (entitiesInChains.contains(ent) || visitedEntities.contains(ent) || chain.getEndPt1().equals(ent)) {
            chain.removeAllChainEntities();
            return chain;
        }

        visitedEntities.add(ent);

        Set<EntityID> incomingNeighbours = CollectionUtils.getEntities(_msd, _entities, _links, ent, NeighbourMode.PARENTS);
        Set<EntityID> outgoingNeighbours = CollectionUtils.getEntities(_msd, _entities, _links, ent, NeighbourMode.CHILDREN);
        int incomingNeighboursSize = incomingNeighbours.size();
        int outgoingNeighboursSize = outgoingNeighbours.size();

        //set of total neighboring entities
        Set<EntityID> neighbour = new HashSet<>(incomingNeighbours.size() + outgoingNeighbours.size());
        neighbour.addAll(incomingNeighbours);
        neighbour.addAll(outgoingNeighbours);

        if (isNeighbourChainable(neighbour)) {
            //check if there is a next chain entity
            EntityID otherEnt = getOtherEntity(chain, neighbour, ent);

            if (null != otherEnt) {//continue chain
                chain.addChainEntity(ent, incomingNeighboursSize, outgoingNeighboursSize, _msd.getEntityType(ent));
                // The returned chain is ignored because the same Chain object is changed in place;
                // the recursion goes one level deeper per chain entity.
                buildChain(chain, otherEnt, visitedEntities, entitiesInChains);
            } else {
                // With no next entity, a single neighbour means the walk came from it and the
                // chain dead-ends here; two neighbours, such as the previous chain entity and the
                // start end point, mean the chain loops back and is discarded.
                if (neighbour.size() == 1) {
                    //last object in terminating chain
                    chain.addEndPoint(null);
                    chain.addChainEntity(ent, incomingNeighboursSize, outgoingNeighboursSize + 1, _msd.getEntityType(ent));
                } else {//discard chain
                    chain.removeAllChainEntities();
                }
            }
        } else {//found end point
            // A well-connected entity closes the chain as its second end point and is not added as
            // a chain entity.
            chain.addEndPoint(ent);
        }

        return chain;
    }

    private EntityID getOtherEntity(Chain chain, Set<EntityID> neighbour, EntityID ent) {
        EntityID otherEnt = null;
        EntityID endPt1 = chain.getEndPt1();
        List<EntityID> chainEntitiesWithOutEndPoints = chain.getChainEntitiesWithOutEndPoints();

        // Takes the first qualifying neighbour in set iteration order; with _minRequired 3 there
        // are at most two neighbours, one of them behind the walk, so at most one qualifies.
        for (EntityID entityID : neighbour) {
            if (!entityID.equals(ent) && !entityID.equals(endPt1) && !chainEntitiesWithOutEndPoints.contains(entityID)) {//go with the other entity
                otherEnt = entityID;
                break;
            }
        }
        return otherEnt;
    }

    private EntityID findEndPoint(Pair<EntityID, ViewEntity> viewEntityPair, LinkDirection direction) throws GraphStoreException {
        return findEndPoint(viewEntityPair, direction, new HashSet<>());
    }

    private EntityID findEndPoint(Pair<EntityID, ViewEntity> viewEntityPair, LinkDirection direction, Set<EntityID> visited) throws GraphStoreException {
        EntityID possibleEndPoint = viewEntityPair.getOne();
        // The visited set stops cycles in the view graph; revisiting an entity yields null so the
        // caller tries its next link.
        if (!visited.add(possibleEndPoint)) {
            return null;
        }
        ViewEntity viewEntity = viewEntityPair.getTwo();
        EntityLinks allLinks = viewEntity.getAllLinks();
        int otherLinkCount = direction == LinkDirection.INCOMING ? allLinks.getModelIncomingCount()
                : allLinks.getModelOutgoingCount();
        Map<LinkID, ViewLink> viewLinks = _collectionNodes.getViewLinks();
        EntityID endPoint = null;
        // Too few model links in this direction means the entity sits inside a chain. The search
        // then follows each view link to its source (incoming) or target (outgoing) and returns
        // the first end point found.
        if (otherLinkCount < _minRequired) {
            Set<LinkID> viewEntityViewLinks = direction == LinkDirection.INCOMING ? allLinks.getViewIncomingLinks()
                    : allLinks.getViewOutgoingLinks();
            for (LinkID viewEntityViewLink : viewEntityViewLinks) {
                ViewLink vl = viewLinks.get(viewEntityViewLink);
                LinkEntityIDs entities = vl.getEntities();
                EntityID ent = direction == LinkDirection.INCOMING ? entities.getSourceID() : entities.getTargetID();
                endPoint = findEndPoint(_collectionNodes.getViewEntityPair(ent), direction, visited);
                if (null != endPoint) {
                    return endPoint;
                }
            }
        } else {
            // With enough links the entity itself is the result, unless it has view links in this
            // direction; then the far entity of the last link iterated replaces it.
            endPoint = possibleEndPoint;
            Set<LinkID> finalLinks = direction == LinkDirection.INCOMING ? allLinks.getViewIncomingLinks()
                    : allLinks.getViewOutgoingLinks();
            for (LinkID finalLink : finalLinks) {
                ViewLink viewLink = viewLinks.get(finalLink);
                LinkEntityIDs entities = viewLink.getEntities();
                endPoint = direction == LinkDirection.INCOMING ? entities.getSourceID() : entities.getTargetID();
            }
        }
        // Null when the walk reaches only visited entities or entities with no view links in this
        // direction.
        return endPoint;
    }

    private Set<EntityID> markAllChildren(EntityID currentEnt, EntityID startEndPt, EntityID finalEndPt, LinkDirection direction) {
        return markAllChildren(currentEnt, startEndPt, finalEndPt, direction, new HashSet<>());
    }

    private Set<EntityID> markAllChildren(EntityID currentEnt, EntityID startEndPt, EntityID finalEndPt, LinkDirection direction, Set<EntityID> touched) {
        // touched is both the visited set and the result, so each entity is expanded at most once
        // and every level returns the same set.
        if (!touched.add(currentEnt)) {
            return touched;
        }
        Map<EntityID, ViewEntity> viewEntities = _collectionNodes.getViewEntities();
        ViewEntity currentViewEntity = viewEntities.get(currentEnt);
        EntityLinks allLinks = currentViewEntity.getAllLinks();
        int otherLinkCount = direction == LinkDirection.INCOMING ? allLinks.getModelIncomingCount()
                : allLinks.getModelOutgoingCount();
        // The start end point is expanded unless it is also the far end point; other entities are
        // expanded only while they have fewer than _minRequired model links. The far end point is
        // included but never expanded, and a null finalEndPt never matches, so a dead-end chain is
        // followed to its last entity.
        if ((currentEnt.equals(startEndPt) || otherLinkCount < _minRequired) && !currentEnt.equals(finalEndPt)) {
            Map<LinkID, ViewLink> viewLinks = _collectionNodes.getViewLinks();
            Set<LinkID> viewEntityViewLinks = direction == LinkDirection.INCOMING ? allLinks.getViewIncomingLinks()
                    : allLinks.getViewOutgoingLinks();
            for (LinkID viewEntityViewLink : viewEntityViewLinks) {
                ViewLink vl = viewLinks.get(viewEntityViewLink);
                LinkEntityIDs entities = vl.getEntities();
                EntityID ent = direction == LinkDirection.INCOMING ? entities.getSourceID() : entities.getTargetID();
                markAllChildren(ent, startEndPt, finalEndPt, direction, touched);
            }
        }
        return touched;
    }

    private Set<EntityID> lookupTouchedFormExistingModelEntitiesInView(Set<EntityID> existingModelEntitiesInView) throws GraphStoreException {
        Set<EntityID> touched = new HashSet<>();
        for (EntityID existingModelEntity : existingModelEntitiesInView) {
            Pair<EntityID, ViewEntity> viewEntityPair = _collectionNodes.getViewEntityPair(existingModelEntity);
            // Both directions are searched from the same view entity, giving the chain's start and
            // far end points; either may be null.
            EntityID viewEndPt1 = findEndPoint(viewEntityPair, LinkDirection.INCOMING);
            EntityID viewEndPt2 = findEndPoint(viewEntityPair, LinkDirection.OUTGOING);
            // Skipping an end point that is already touched avoids re-marking a chain reached from
            // an earlier changed entity.
            if (null != viewEndPt1 && !touched.contains(viewEndPt1)) {
                touched.addAll(markAllChildren(viewEndPt1, viewEndPt1, viewEndPt2, LinkDirection.OUTGOING));
            }
            if (null != viewEndPt2 && !touched.contains(viewEndPt2)) {
                // Walking back from the far end point still covers the chain when the start end
                // point is null.
                touched.addAll(markAllChildren(viewEndPt2, viewEndPt2, viewEndPt1, LinkDirection.INCOMING));
            }
        }
        return touched;
    }

    @Override
    public Set<EntityID> determineTouchedViewEntities(GraphStructureMods imsm, GraphDataMods imdm) throws GraphStoreException {
        _touchedViewEntities.clear();
        _imsm = imsm;
        _imdm = imdm;
        // Each model entity from the mods that already appears in the view is traced to the chain
        // it belongs to.
        Set<EntityID> existingModelEntitiesInView = _uncollectUtils.getExistingModelEntitiesInView(_imsm, _imdm);

        Set<EntityID> touchedFormExistingModelEntitiesInView = lookupTouchedFormExistingModelEntitiesInView(existingModelEntitiesInView);
        // The touched chain entities are widened with neighbouring collections; a separate copy of
        // the same set is passed as the second argument.
        _touchedViewEntities.addAll(_uncollectUtils.addNeighbouringCollections(touchedFormExistingModelEntitiesInView, new HashSet<>(touchedFormExistingModelEntitiesInView)));
        return _touchedViewEntities;
    }
}
