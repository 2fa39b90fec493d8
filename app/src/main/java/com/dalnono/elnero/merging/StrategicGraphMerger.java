/*
 * Merges a source graph into a destination graph. Each source entity is matched against the
 * destination; a matched pair is combined by a per-pair merge strategy, and an unmatched entity is
 * copied in. Links then get the same treatment between the mapped endpoints, and any removed
 * entities and links the caller supplied are deleted from the destination. Callers run setGraphs
 * first, optionally the two setRemoved methods, then append, and only after that do the mapping
 * getters return results. The match cache from getMatches and the entity map built by
 * appendEntities are shared by all later steps, and every destination write sits inside one
 * beginUpdate and endUpdate pair.
 */
package com.dalnono.elnero.merging;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.EntityUpdate;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutReader;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.matching.MatchingRuleFactory;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.util.EntityLimitNotifier;

import java.awt.Point;
import java.util.ArrayList;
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
import org.openide.util.Lookup;

public class StrategicGraphMerger implements GraphMerger {
    private static final Logger LOG = Logger.getLogger(StrategicGraphMerger.class.getName());

    private GraphID _destGraphID;
    private GraphID _srcGraphID;
    /**
     * Store of the source graph, looked up once in setGraphs and read by isInputEntity and
     * appendLinks for structure and link data.
     */
    private GraphStore _srcGraphStore;
    /**
     * Entity spec registry of the destination graph, handed to entity matching rules through
     * isMatch and getRegistry.
     */
    private EntityRegistry _destEntityRegistry;
    private final GraphMatchStrategy _graphMatchStrat;
    private final GraphMergeStrategy _graphMergeStrat;
    private final GraphMergeCallback _cb;
    /**
     * When true, getMatches asks the destination data store for all matches in one query; when
     * false it checks each source entity against the destination in memory.
     */
    private final boolean _useGraphStoreMatching;
    /**
     * Chooses createClone over createCopy when a source entity or link is added to the destination
     * as a new part.
     */
    private final boolean _cloneParts;
    /**
     * Lazily filled cache mapping a source entity to its matched destination entity; null until
     * getMatches runs, and reset by setGraphs. A value can be null when the store returned a match
     * ID it then could not load.
     */
    private Map<ElneroEntity, ElneroEntity> _entityMatches;
    /**
     * Maps each source entity that passed the filter and produced a result to its destination
     * entity, whether merged or newly copied; rebuilt on each appendEntities.
     */
    private Map<ElneroEntity, ElneroEntity> _entityMap;
    /**
     * Keyed the other way round: a new destination copy maps to the source entity it came from,
     * and only entities without a usable merge appear here.
     */
    private Map<ElneroEntity, ElneroEntity> _newEntityMap;
    /**
     * Maps each source link to its resulting destination link, whether merged or newly copied.
     */
    private Map<ElneroLink, ElneroLink> _linkMap;
    /**
     * Maps each new destination link copy to its source link, reversed relative to _linkMap.
     */
    private Map<ElneroLink, ElneroLink> _newLinkMap;
    private EntityFilter _filter;

    /**
     * Entities the caller wants deleted from the destination; stays null until setRemovedEntities
     * receives a non-null set.
     */
    private Set<ElneroEntity> _removedEntities;
    /**
     * Links to delete, each with its endpoint IDs; the entries that pass the ID filter go to the
     * deletion callback.
     */
    private Map<ElneroLink, LinkEntityIDs> _removedLinks;

    protected StrategicGraphMerger(GraphMatchStrategy graphMatchStrat, GraphMergeStrategy graphMergeStrat, GraphMergeCallback cb, boolean useGraphStoreMatching, boolean cloneParts) {
        _graphMatchStrat = graphMatchStrat;
        _graphMergeStrat = graphMergeStrat;
        _cb = cb;
        _useGraphStoreMatching = useGraphStoreMatching;
        _cloneParts = cloneParts;
    }

    /**
     * Clearing every cached map forces getMatches to recompute for the new graph pair. A failed
     * source store lookup is printed, not thrown, so the destination registry is still set.
     */
    @Override
    public void setGraphs(GraphID destGraphID, GraphID srcGraphID, EntityFilter filter) {
        _destGraphID = destGraphID;
        _srcGraphID = srcGraphID;
        _entityMatches = null;
        _entityMap = null;
        _newEntityMap = null;
        _linkMap = null;
        _newLinkMap = null;
        _filter = filter;
        try {
            _srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(_srcGraphID);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        _destEntityRegistry = EntityRegistry.forGraphID(_destGraphID);
    }

    public GraphID getDestGraphID() {
        return _destGraphID;
    }

    public GraphID getSrcGraphID() {
        return _srcGraphID;
    }

    /**
     * Computes the match map once and returns the same instance on later calls until setGraphs
     * clears it. In both branches, source entities without a match are simply absent from the map.
     */
    @Override
    public Map<ElneroEntity, ElneroEntity> getMatches() {
        if (_entityMatches == null) {
            MatchingRuleDescriptor ruleDescriptor = _graphMatchStrat.getEntityMatchingRule();
            Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(_srcGraphID);
            _entityMatches = new HashMap<>();
            if (_useGraphStoreMatching) {
                LOG.fine("Matching in graph store");
                try {
                    GraphID graphID = _destGraphID;
                    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
                    GraphDataStoreReader reader = graphStore.getGraphDataStore().getDataStoreReader();
                    // If the store query throws, this empty map stands, so the merge goes on as if
                    // nothing matched and every typed source entity is added as new.
                    Map<ElneroEntity, EntityID> entityIDMatches = Collections.EMPTY_MAP;
                    try {
                        entityIDMatches = reader.getEntityMatches(entities, ruleDescriptor);
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                    }

                    //get the entities
                    EntitiesDataQuery query = new EntitiesDataQuery();
                    // The store returns only IDs, so the matched destination entities are loaded
                    // in one query with all properties and sections, giving the merge strategies
                    // complete entities.
                    query.setIDs(new HashSet<EntityID>(entityIDMatches.values()));
                    EntityDataQuery dataQuery = new EntityDataQuery();
                    dataQuery.setAllProperties(true);
                    dataQuery.setAllSections(true);
                    query.setPartDataQuery(dataQuery);
                    Map<EntityID, ElneroEntity> graphStoreEntities = reader.getEntities(query);
                    for (Map.Entry<ElneroEntity, EntityID> entry : entityIDMatches.entrySet()) {
                        ElneroEntity srcEntity = entry.getKey();
                        EntityID destEntityID = entry.getValue();
                        // An ID missing from the loaded result yields null here; addEntity treats
                        // a null match the same as no match.
                        ElneroEntity destEntity = graphStoreEntities.get(destEntityID);
                        _entityMatches.put(srcEntity, destEntity);
                    }
                } catch (GraphStoreException ex) {
                    Exceptions.printStackTrace(ex);
                }

            } else {
                LOG.fine("Matching in memory");
                // In-memory path: the rule is built once, and findEntity applies it against the
                // destination for each source entity.
                MatchingRule rule = MatchingRuleFactory.createFrom(ruleDescriptor);
                for (ElneroEntity srcEntity : entities) {
                    ElneroEntity destEntity = findEntity(rule, srcEntity);
                    if (destEntity != null) {
                        _entityMatches.put(srcEntity, destEntity);
                    }
                }
            }

            if (LOG.isLoggable(Level.FINEST)) {
                if (_entityMatches.isEmpty()) {
                    LOG.finest("No entity matches");
                } else {
                    LOG.finest("Entity matches: ");
                    for (Map.Entry<ElneroEntity, ElneroEntity> entry : _entityMatches.entrySet()) {
                        ElneroEntity src = entry.getKey();
                        ElneroEntity dest = entry.getValue();

                        LOG.log(Level.FINE, "{0}->{1}", new Object[]{src, dest});
                    }
                }
            }
        }

        return _entityMatches;
    }

    /**
     * Returns false without touching the destination when either graph is not open, and true after
     * a full merge. Once beginUpdate has run, the finally block always ends the update, including
     * on the size-limit path and on store exceptions.
     */
    @Override
    public boolean append() {
        LOG.log(Level.FINE, "Merging graph {0} with {1}", new Object[]{_srcGraphID, _destGraphID});
        boolean appended = true;
        GraphStore destGraphStore = null;
        try {
            if (!GraphStoreRegistry.getDefault().isExistingAndOpen(_destGraphID) ||
                    !GraphStoreRegistry.getDefault().isExistingAndOpen(_srcGraphID)) {
                appended = false;
            } else {
                destGraphStore = GraphStoreRegistry.getDefault().forGraphID(_destGraphID);
                destGraphStore.beginUpdate();
                LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);

                // The size check is skipped only for a licensed XL-or-One mode, or for an ElneroId
                // mode that allows large graphs; every other mode is limited.
                boolean checkGraphSize = false;
                if (licenseMode.isElneroIdMode()) {
                    if (!ElneroIdProductRestrictions.isLargeGraph(licenseMode)) {
                        checkGraphSize = true;
                    }
                } else if (!licenseMode.hasLicense() || !licenseMode.isXlOrOneMode()) {
                    checkGraphSize = true;
                }
                if (checkGraphSize) {
                    GraphStore srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(_srcGraphID);

                    int destEntityCount = getEntityCount(destGraphStore);
                    int srcEntityCount = getEntityCount(srcGraphStore);

                    // The limit is compared against the raw sum of both entity counts. Example:
                    // with a limit of 10000, a destination of 9000 and a source of 1500 sum to
                    // 10500, so every registered notifier is told and nothing is merged.
                    if (destEntityCount + srcEntityCount > LicenseFeatures.getGraphSizeLimit(licenseMode)) {
                        for (EntityLimitNotifier notifier : Lookup.getDefault().lookupAll(EntityLimitNotifier.class)) {
                            notifier.notifyLimitExceeded();
                        }
                        appended = false;
                    }
                }
            }

            // Order matters here. Links need the entity map built by appendEntities to resolve
            // their endpoints, and the removals run last, so they see the destination after new
            // parts were added.
            if (appended) {
                appendEntities();
                appendLinks();
                removeDeletedEntities();
                removeDeletedLinks();
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
            appended = false;
        } finally {
            if (destGraphStore != null) {
                destGraphStore.endUpdate(null);
            }
        }

        return appended;
    }

    /**
     * Null until append has run for the current graph pair.
     */
    @Override
    public Map<ElneroEntity, ElneroEntity> getEntityMapping() {
        return _entityMap;
    }

    /**
     * Maps each source link to its destination link from the last append; null before that.
     */
    @Override
    public Map<ElneroLink, ElneroLink> getLinkMapping() {
        return _linkMap;
    }

    /**
     * Input entities, those with outgoing but no incoming links in the source, are processed first
     * and all others after, so their merges and merge callbacks come first. New copies are then
     * added in one batch, changed matched entities are updated and pinned flags are copied. Add
     * callbacks fire only after that, so they see entities already on the destination.
     */
    private void appendEntities() throws GraphStoreException {
        List<ElneroEntity> outputEntities = new ArrayList<>();

        Set<ElneroEntity> entities = GraphStoreHelper.getElneroEntities(_srcGraphID);
        if (LOG.isLoggable(Level.FINEST)) {
            LOG.finest("Entities to merge: ");
            for (ElneroEntity entity : entities) {
                LOG.finest(entity.toString());
            }
        }

        // Sized to the source entity count, since each source entity makes at most one entry.
        _entityMap = new HashMap<>(entities.size());
        _newEntityMap = new HashMap<>();
        for (ElneroEntity srcEntity : entities) {
            if (isInputEntity(srcEntity)) {
                addEntity(srcEntity);
            } else {
                outputEntities.add(srcEntity);
            }
        }
        for (ElneroEntity srcEntity : outputEntities) {
            addEntity(srcEntity);
        }
        // The keySet of _newEntityMap holds the new destination copies, because that map is keyed
        // by destination entity.
        GraphStoreWriter.addEntities(_destGraphID, _newEntityMap.keySet());

        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_destGraphID);
        GraphDataStoreWriter destDataWriter = graphStore.getGraphDataStore().getDataStoreWriter();
        // Only merged entities that actually changed are written back; new copies were already
        // added above.
        List<ElneroEntity> toUpdate = getModifiedEntities();
        destDataWriter.updateEntities(toUpdate);

        // Runs after addEntities so the copies whose pinned flags it sets are already on the
        // destination.
        transferPinned();

        for (Map.Entry<ElneroEntity, ElneroEntity> entry : _newEntityMap.entrySet()) {
            ElneroEntity destEntity = entry.getKey();
            ElneroEntity srcEntity = entry.getValue();

            onEntityAdded(destEntity, srcEntity);
        }
    }

    /**
     * Picks the entries of _entityMap whose source had a match and whose result isCopy does not
     * count as a copy of that match. A source without a match produced a new copy and is skipped.
     */
    private List<ElneroEntity> getModifiedEntities() {
        List<ElneroEntity> toUpdate = new ArrayList<>();
        for (Map.Entry<ElneroEntity, ElneroEntity> entry : _entityMap.entrySet()) {
            ElneroEntity srcEntity = entry.getKey();
            ElneroEntity mergedEntity = entry.getValue();
            ElneroEntity oldEntity = _entityMatches.get(srcEntity);
            if (oldEntity != null && !oldEntity.isCopy(mergedEntity)) {
                toUpdate.add(mergedEntity);
            }
        }
        return toUpdate;
    }

    /**
     * Reads the pinned state of the source entities behind the new copies in one call, then
     * re-keys it by each copy's destination ID. Merged entities keep the destination's own pinned
     * state, because only _newEntityMap is walked.
     */
    private void transferPinned() throws GraphStoreException {
        Set<EntityID> srcEntityIDs = new HashSet<>();
        for (Map.Entry<ElneroEntity, ElneroEntity> entry : _newEntityMap.entrySet()) {
            ElneroEntity src = entry.getValue();
            srcEntityIDs.add(src.getID());
        }
        Map<EntityID, Boolean> srcPinned = GraphStoreHelper.isPinned(_srcGraphID, srcEntityIDs);

        Map<EntityID, Boolean> destPinned = new HashMap<>();
        for (Map.Entry<ElneroEntity, ElneroEntity> entry : _newEntityMap.entrySet()) {
            ElneroEntity dest = entry.getKey();
            ElneroEntity src = entry.getValue();
            destPinned.put(dest.getID(), srcPinned.get(src.getID()));
        }

        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_destGraphID);
        GraphStructureWriter structureWriter = graphStore.getGraphStructureStore().getStructureWriter();
        structureWriter.setPinned(destPinned);
    }

    /**
     * An entity rejected by a non-null filter gets no entry in any map, so links touching it are
     * later dropped. A match whose strategy is null falls through to copying. Example: a typed
     * source entity with a match but a null strategy leaves destEntity null, so it is copied and
     * recorded in both _newEntityMap and _entityMap.
     */
    private void addEntity(ElneroEntity srcEntity) {
        if (_filter == null || _filter.accept(srcEntity)) {
            ElneroEntity matchEntity = getMatches().get(srcEntity);
            ElneroEntity destEntity = null;
            if (matchEntity != null) {
                PartMergeStrategy mergeStrat = _graphMergeStrat.getEntityMergeStrategy(matchEntity, srcEntity);
                if (mergeStrat != null) {
                    destEntity = tryMergeEntities(matchEntity, srcEntity, mergeStrat);
                }
            }
            //No match - add this as a new one (must have a type)
            if (destEntity == null && srcEntity.getTypeName() != null) {
                // Reached only when there is no merge result and the entity has a type name; an
                // untyped entity without a merge is left out entirely.
                destEntity = _cloneParts ? srcEntity.createClone() : srcEntity.createCopy();
                _newEntityMap.put(destEntity, srcEntity);
            }
            if (destEntity != null) {
                _entityMap.put(srcEntity, destEntity);
            }
        }
    }

    /**
     * True only for an entity with no incoming link and at least one outgoing link in the source
     * graph; an isolated entity counts as not input.
     */
    private boolean isInputEntity(ElneroEntity srcEntity) throws GraphStoreException {
        GraphStructureReader structureReader = _srcGraphStore.getGraphStructureStore().getStructureReader();
        EntityID id = srcEntity.getID();
        return structureReader.getIncoming(id).isEmpty() && structureReader.getOutgoing(id).size() > 0;
    }

    /**
     * Each source link is first tried against an existing destination link between the mapped
     * endpoints, and a typed link with no merge result is copied. When the strategy gives no link
     * matching rule, no merge is attempted and every typed link is copied.
     */
    private void appendLinks() throws GraphStoreException {
        GraphStructureReader structureReader = _srcGraphStore.getGraphStructureStore().getStructureReader();
        _linkMap = new HashMap<>(structureReader.getLinkCount());
        _newLinkMap = new HashMap<>();

        MatchingRuleDescriptor ruleDescriptor = _graphMatchStrat.getLinkMatchingRule();
        MatchingRule rule = ruleDescriptor != null ? MatchingRuleFactory.createFrom(ruleDescriptor) : null;

        GraphDataStoreReader dataReader = _srcGraphStore.getGraphDataStore().getDataStoreReader();
        Map<LinkID, ElneroLink> links = dataReader.getLinks(new LinksDataQuery());

        for (Map.Entry<LinkID, ElneroLink> entry : links.entrySet()) {
            ElneroLink srcLink = entry.getValue();
            ElneroLink destLink = rule != null ? tryMergeLink(rule, srcLink) : null;
            if (destLink == null && srcLink.getTypeName() != null) {
                destLink = _cloneParts ? srcLink.createClone() : srcLink.createCopy();
                _newLinkMap.put(destLink, srcLink);
            }

            if (destLink != null) {
                _linkMap.put(srcLink, destLink);
            }
        }
        // Only new links go here, since merged links already exist on the destination.
        Map<ElneroLink, LinkEntityIDs> linkMap = new HashMap<>(_newLinkMap.size());
        for (Map.Entry<ElneroLink, ElneroLink> entry : _newLinkMap.entrySet()) {
            ElneroLink destLink = entry.getKey();
            ElneroLink srcLink = entry.getValue();

            ElneroEntity destSourceEntity = getDestEntityForSrcID(_entityMap, structureReader.getSource(srcLink.getID()));
            ElneroEntity destTargetEntity = getDestEntityForSrcID(_entityMap, structureReader.getTarget(srcLink.getID()));
            // A new link is dropped when either endpoint has no mapped entity, being filtered or
            // untyped. It is also dropped when both ends map to the same destination entity, as
            // when two source entities were merged into one.
            if (destSourceEntity != null && destTargetEntity != null && !destSourceEntity.equals(destTargetEntity)) {
                linkMap.put(destLink, new LinkEntityIDs(destSourceEntity.getID(), destTargetEntity.getID()));
            }
        }

        if (LOG.isLoggable(Level.FINEST)) {
            for (Map.Entry<ElneroLink, LinkEntityIDs> entry : linkMap.entrySet()) {
                ElneroLink link = entry.getKey();
                LinkEntityIDs entityIDs = entry.getValue();
                LOG.log(Level.FINEST, "Adding link {0}: {1}->{2}", new Object[]{link.getID(), entityIDs.getSourceID(), entityIDs.getTargetID()});
            }
        }

        GraphStoreWriter.addLinks(_destGraphID, linkMap);
        //for new links - notify callback
        for (ElneroLink destLink : linkMap.keySet()) {
            // Iterating linkMap rather than _newLinkMap reports only links actually added, not
            // those dropped for missing or identical endpoints.
            ElneroLink srcLink = _newLinkMap.get(destLink);
            onLinkAdded(destLink, srcLink);
        }
    }

    /**
     * The key is an EntityUpdate holding only the ID, so the HashMap finds the source entity only
     * when entity equals and hashCode agree for equal IDs.
     */
    private ElneroEntity getDestEntityForSrcID(Map<ElneroEntity, ElneroEntity> entityMap, EntityID entityID) {
        return entityMap.get(new EntityUpdate(entityID));
    }

    /**
     * Works on clones so the matched destination entity object is left as it was. The strategy
     * merges the source into destAfter, which becomes the result, while destBefore keeps the prior
     * state for the hook.
     */
    ElneroEntity tryMergeEntities(ElneroEntity destEntity, ElneroEntity srcEntity, PartMergeStrategy mergeStrat) {
        ElneroEntity destBefore = destEntity.createClone();
        ElneroEntity destAfter = destEntity.createClone();
        mergeStrat.merge(destAfter, srcEntity);
        onEntitiesMerged(destBefore, destAfter, srcEntity);
        return destAfter;
    }

    /**
     * Unlike entities, the found destination link is merged in place, with a clone taken first as
     * its before-state. Returns null when no link is found or the strategy gives none, which makes
     * appendLinks copy the link.
     */
    private ElneroLink tryMergeLink(MatchingRule rule, ElneroLink srcLink) {
        ElneroLink destLink = findLink(rule, srcLink);
        if (destLink != null) {
            PartMergeStrategy mergeStrat = _graphMergeStrat.getLinkMergeStrategy(destLink, srcLink);
            if (mergeStrat != null) {
                ElneroLink destBefore = destLink.createClone();
                mergeStrat.merge(destLink, srcLink);
                onLinksMerged(destBefore, destLink, srcLink);
                return destLink;
            }
        }

        return null;
    }

    /**
     * A destination entity with the same ID is returned at once, without consulting the rule.
     * Otherwise every destination entity is loaded and the first one the rule matches is returned,
     * in the iteration order of the returned map. Store errors are printed and give null, meaning
     * no match.
     */
    private ElneroEntity findEntity(MatchingRule rule, ElneroEntity srcEntity) {
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_destGraphID);
            GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
            EntityID srcEntityID = srcEntity.getID();
            GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
            if (structureReader.exists(srcEntityID)) {
                return dataReader.getEntity(srcEntityID);
            }

            Map<EntityID, ElneroEntity> entities = dataReader.getEntities(new EntitiesDataQuery());
            for (Map.Entry<EntityID, ElneroEntity> entry : entities.entrySet()) {
                ElneroEntity destEntity = entry.getValue();
                if (isMatch(destEntity, srcEntity, rule)) {
                    return destEntity;
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }

        return null;
    }

    /**
     * Reads _entityMap, so it gives results only during appendLinks, after appendEntities. A
     * candidate is a destination link whose ID is both outgoing from the mapped source entity and
     * incoming to the mapped target entity, so it runs in the same direction; the first candidate
     * the rule matches wins.
     */
    private ElneroLink findLink(MatchingRule rule, ElneroLink srcLink) {
        try {
            GraphStore srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(_srcGraphID);
            GraphStructureReader srcStructureReader = srcGraphStore.getGraphStructureStore().getStructureReader();

            GraphStore destGraphStore = GraphStoreRegistry.getDefault().forGraphID(_destGraphID);
            GraphDataStoreReader destDataReader = destGraphStore.getGraphDataStore().getDataStoreReader();
            GraphStructureReader destStructureReader = destGraphStore.getGraphStructureStore().getStructureReader();

            ElneroEntity destSourceEntity = getDestEntityForSrcID(_entityMap, srcStructureReader.getSource(srcLink.getID()));
            ElneroEntity destTargetEntity = getDestEntityForSrcID(_entityMap, srcStructureReader.getTarget(srcLink.getID()));

            if (destSourceEntity != null && destTargetEntity != null) {
                Set<LinkID> outgoingLinks = destStructureReader.getOutgoing(destSourceEntity.getID());

                // The incoming set is fetched lazily, only when the source entity has at least one
                // outgoing link, and is then reused for every outgoing link.
                Set<LinkID> incomingLinks = null;
                for (LinkID l1 : outgoingLinks) {
                    if (incomingLinks == null) {
                        incomingLinks = destStructureReader.getIncoming(destTargetEntity.getID());
                    }

                    for (LinkID l2 : incomingLinks) {
                        if (l1.equals(l2)) {
                            // link runs from the source entity to the target entity
                            ElneroLink link1 = destDataReader.getLink(l1);

                            if (isMatch(link1, srcLink, rule)) {
                                return link1;
                            }
                        }
                    }
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }

        return null;
    }

    /**
     * Only a rule result of exactly 1 counts as a match; any other value, or a null rule, means no
     * match. The registry is chosen from part1, the destination part.
     */
    private boolean isMatch(ElneroPart part1, ElneroPart part2, MatchingRule rule) {
        if (rule != null) {
            SpecRegistry registry = getRegistry(part1);
            int result = rule.getMatch(registry, part1, part2);
            if (result == 1) {
                return true;
            }
        }

        return false;
    }

    /**
     * Entities use the destination graph's entity registry and links use the shared default link
     * registry; any other part type gets null.
     */
    private SpecRegistry getRegistry(ElneroPart part) {
        SpecRegistry registry = null;
        if (part instanceof ElneroEntity) {
            registry = _destEntityRegistry;
        } else if (part instanceof ElneroLink) {
            registry = LinkRegistry.getDefault();
        }

        return registry;
    }

    /**
     * Each callback hook does nothing when no callback was given, and is protected so subclasses
     * can override it.
     */
    protected void onEntityAdded(ElneroEntity dest, ElneroEntity src) {
        if (_cb != null) {
            _cb.onEntityTransferred(dest, src);
        }
    }

    protected void onEntitiesDeleted(Set<ElneroEntity> entities, Map<EntityID, Point> entityCenters) {
        if (_cb != null) {
            _cb.onEntitiesDeleted(entities, entityCenters);
        }
    }

    /**
     * Only the after-state and the source are forwarded to the callback; destBefore reaches
     * overriding subclasses only.
     */
    protected void onEntitiesMerged(ElneroEntity destBefore, ElneroEntity destAfter, ElneroEntity src) {
        if (_cb != null) {
            _cb.onEntitiesMerged(destAfter, src);
        }
    }

    protected void onLinkAdded(ElneroLink dest, ElneroLink src) {
        if (_cb != null) {
            _cb.onLinkTransferred(dest, src);
        }
    }

    protected void onLinksDeleted(Map<ElneroLink, LinkEntityIDs> links) {
        if (_cb != null) {
            _cb.onLinksDeleted(links);
        }
    }

    /**
     * As with entities, only destAfter and src reach the callback.
     */
    protected void onLinksMerged(ElneroLink destBefore, ElneroLink destAfter, ElneroLink src) {
        if (_cb != null) {
            _cb.onLinksMerged(destAfter, src);
        }
    }

    /**
     * Reads the entity count from the graph's structure store; append compares these counts with
     * the license size limit.
     */
    private int getEntityCount(GraphStore graphStore) throws GraphStoreException {
        return graphStore.getGraphStructureStore().getStructureReader().getEntityCount();
    }

    /**
     * Stores a separate set so later changes to the caller's set do not affect the merge; a null
     * argument keeps whatever was set before.
     */
    @Override
    public void setRemovedEntities(Set<ElneroEntity> removedEntities) {
        if (removedEntities != null)
            _removedEntities = new HashSet<>(removedEntities);
    }

    /**
     * Copied like the removed entities; the LinkEntityIDs values are kept for the deletion
     * callback.
     */
    @Override
    public void setRemovedLinks(Map<ElneroLink, LinkEntityIDs> removedLinks) {
        if (removedLinks != null)
            _removedLinks = new HashMap<>(removedLinks);
    }

    /**
     * Only requested entities whose ID is still on the destination are removed and reported, so
     * stale entries are ignored. Example: asking to remove A and B when only A is on the
     * destination removes A and reports just A.
     */
    private void removeDeletedEntities() {
        if (_removedEntities != null && !_removedEntities.isEmpty()) {
            //ids of the entities currently on the destination graph
            Set<ElneroEntity> destEntities = GraphStoreHelper.getElneroEntities(_destGraphID);
            Set<EntityID> entityIdsToRemove = destEntities.stream().map(de -> de.getID()).collect(Collectors.toSet());
            Set<ElneroEntity> onGraphRemovedEntities = new HashSet<>();
            for (ElneroEntity removeEntity : _removedEntities) {
                if (entityIdsToRemove.contains(removeEntity.getID())) {
                    onGraphRemovedEntities.add(removeEntity);
                }
            }

            Set<EntityID> onGraphRemovedEntitiesIds = onGraphRemovedEntities.stream().map(e -> e.getID()).collect(Collectors.toSet());

            //center locations
            Map<EntityID, Point> entityCenters = Collections.EMPTY_MAP;
            // Centers are read before removeEntities, so the positions are taken while the
            // entities are still on the graph. A read failure leaves the map empty, and removal
            // still goes ahead.
            try {
                GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_destGraphID);
                GraphLayoutReader layoutReader = graphStore.getGraphLayoutStore().getLayoutReader();
                entityCenters = layoutReader.getCenters(onGraphRemovedEntitiesIds);
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }

            GraphStoreWriter.removeEntities(_destGraphID, onGraphRemovedEntitiesIds);

            onEntitiesDeleted(onGraphRemovedEntities, entityCenters);
        }
    }

    /**
     * Filters by the destination's current link IDs in the same way. Since it runs after
     * removeDeletedEntities, any requested link no longer on the graph by then is skipped and not
     * reported.
     */
    private void removeDeletedLinks() {
        if (_removedLinks != null && !_removedLinks.isEmpty()) {
            Set<LinkID> linkIdsToRemove = new HashSet<>(GraphStoreHelper.getLinkIDs(_destGraphID));
            Map<ElneroLink, LinkEntityIDs> onGraphRemovedLinks = new HashMap<>();
            for (Map.Entry<ElneroLink, LinkEntityIDs> entry : _removedLinks.entrySet()) {
                if (linkIdsToRemove.contains(entry.getKey().getID())) {
                    onGraphRemovedLinks.put(entry.getKey(), entry.getValue());
                }
            }

            Set<LinkID> onGraphRemovedLinksIds = onGraphRemovedLinks.keySet().stream().map(l -> l.getID()).collect(Collectors.toSet());
            GraphStoreWriter.removeLinks(_destGraphID, onGraphRemovedLinksIds);

            onLinksDeleted(onGraphRemovedLinks);
        }
    }
}
