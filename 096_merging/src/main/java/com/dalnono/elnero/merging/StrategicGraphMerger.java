/*
 * Merges a source graph into a destination graph. Each source entity and link is either matched to
 * an existing destination part and merged into it in place by a merge strategy, or copied in as a
 * new part. Callers call setGraphs first, which resets all cached state. getMatches lazily
 * computes and caches entity matches, either through the destination store's reader or by scanning
 * in memory. append checks that both graphs are open and that the combined entity count is within
 * the limit, then, inside a begin/end update of the destination store, runs appendEntities before
 * appendLinks, because link endpoints are resolved through the entity map that the first step
 * builds.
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
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.structure.GraphStructureWriter;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphStoreWriter;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.A;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.matching.MatchingRuleFactory;
import com.dalnono.elnero.matching.api.GraphMatchStrategy;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.util.EntityLimitNotifier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;

public class StrategicGraphMerger implements GraphMerger {
  private static final Logger LOG = Logger.getLogger(StrategicGraphMerger.class.getName());
  private GraphID _destGraphID;
  private GraphID _srcGraphID;
  private GraphStore _srcGraphStore;
  private EntityRegistry _destEntityRegistry;
  private final GraphMatchStrategy _graphMatchStrat;
  private final GraphMergeStrategy _graphMergeStrat;
  private final GraphMergeCallback _cb;
  /**
   * When true, getMatches asks the destination graph store's reader to match all source entities
   * at once; when false it applies the matching rule in memory, one entity at a time, through
   * findEntity.
   */
  private final boolean _useGraphStoreMatching;
  /**
   * Cache filled on the first getMatches call after setGraphs, mapping each source entity to the
   * destination entity it matched.
   */
  private Map<ElneroEntity, ElneroEntity> _entityMatches;
  /**
   * Built by appendEntities: each accepted source entity maps to its destination entity, whether a
   * merged existing one or a new copy; it stays null from setGraphs until append has run.
   */
  private Map<ElneroEntity, ElneroEntity> _entityMap;
  /**
   * Reverse direction to _entityMap and limited to new copies (copy to the source it came from),
   * so its keys are exactly the entities added to the destination.
   */
  private Map<ElneroEntity, ElneroEntity> _newEntityMap;
  /**
   * Source link to destination link, merged or new, filled by appendLinks.
   */
  private Map<ElneroLink, ElneroLink> _linkMap;
  /**
   * New link copy to the source link it came from; used to report each added link to the callback.
   */
  private Map<ElneroLink, ElneroLink> _newLinkMap;
  /**
   * Null accepts every source entity; otherwise addEntity ignores entities the filter rejects, and
   * links touching them are dropped later.
   */
  private EntityFilter _filter;

  protected StrategicGraphMerger(GraphMatchStrategy graphMatchStrat, GraphMergeStrategy mergeStrat, GraphMergeCallback cb, boolean useGraphStoreMatching) {
    this._graphMatchStrat = graphMatchStrat;
    this._graphMergeStrat = mergeStrat;
    this._cb = cb;
    this._useGraphStoreMatching = useGraphStoreMatching;
  }

  @Override
  public void setGraphs(GraphID destGraphID, GraphID srcGraphID, EntityFilter filter) {
    this._destGraphID = destGraphID;
    this._srcGraphID = srcGraphID;
    // Clearing the caches makes getMatches recompute for the new graph pair and leaves both
    // mappings null until append runs.
    this._entityMatches = null;
    this._entityMap = null;
    this._newEntityMap = null;
    this._linkMap = null;
    this._newLinkMap = null;
    this._filter = filter;

    try {
      this._srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(srcGraphID);
    } catch (GraphStoreException ex) {
      Exceptions.printStackTrace(ex);
    }

    this._destEntityRegistry = EntityRegistry.forGraphID(this._destGraphID);
  }

  public GraphID getDestGraphID() {
    return this._destGraphID;
  }

  public GraphID getSrcGraphID() {
    return this._srcGraphID;
  }

  @Override
  public Map<ElneroEntity, ElneroEntity> getMatches() {
    // Matches are computed once and then reused by every addEntity call during append.
    if(this._entityMatches == null) {
      MatchingRuleDescriptor ruleDescriptor = this._graphMatchStrat.getEntityMatchingRule();
      Set entities = GraphStoreHelper.getElneroEntities(this._srcGraphID);
      this._entityMatches = new HashMap();
      MatchingRule rule;
      ElneroEntity destEntity;
      if(this._useGraphStoreMatching) {
        LOG.fine("Matching in graph store");

        try {
          GraphID graphID = this._destGraphID;
          GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
          GraphDataStoreReader reader = graphStore.getGraphDataStore().getDataStoreReader();
          // Starts empty, so if the store's matching throws, the data query below runs with no IDs
          // and the result has no matches instead of aborting.
          Map entityIDMatches = Collections.EMPTY_MAP;

          try {
            entityIDMatches = reader.getEntityMatches(entities, ruleDescriptor);
          } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
          }

          // One batch query loads the full data (all properties and sections) of every matched
          // destination ID, instead of one read per match.
          EntitiesDataQuery query = new EntitiesDataQuery();
          query.setIDs(new HashSet(entityIDMatches.values()));
          EntityDataQuery dataQuery = new EntityDataQuery();
          dataQuery.setAllProperties(true);
          dataQuery.setAllSections(true);
          query.setPartDataQuery(dataQuery);
          Map graphStoreEntities = reader.getEntities(query);
          Set result = entityIDMatches.entrySet();
          Iterator i =result.iterator();
          while(i.hasNext()) {
            Map.Entry entry = (Map.Entry)i.next();
            ElneroEntity srcEntity = (ElneroEntity)entry.getKey();
            EntityID destEntityID = (EntityID)entry.getValue();
            // Each matched ID is resolved to its loaded entity through the batch result map.
            destEntity = (ElneroEntity)graphStoreEntities.get(destEntityID);
            this._entityMatches.put(srcEntity, destEntity);
          }
        } catch (GraphStoreException ex) {
          Exceptions.printStackTrace(ex);
        }
      } else {
        LOG.fine("Matching in memory");
        rule = MatchingRuleFactory.createFrom(ruleDescriptor);
        Iterator i = entities.iterator();
        while(i.hasNext()) {
          ElneroEntity srcEntity = (ElneroEntity)i.next();
          // findEntity returns null when nothing matches, so only real matches enter the cache.
          destEntity = this.findEntity(rule, srcEntity);
          if(destEntity != null) {
            this._entityMatches.put(srcEntity, destEntity);
          }
        }
      }

      // The match listing is built only when FINEST logging is on, to avoid walking the map
      // otherwise.
      if(LOG.isLoggable(Level.FINEST)) {
        if(this._entityMatches.isEmpty()) {
          LOG.finest("No entity matches");
        } else {
          LOG.finest("Entity matches: ");
          Set matchSet = this._entityMatches.entrySet();
          Iterator matchIterator = matchSet.iterator();
          while(matchIterator.hasNext()) {
            Map.Entry match = (Map.Entry)matchIterator.next();
            ElneroEntity src = (ElneroEntity)match.getKey();
            ElneroEntity dest = (ElneroEntity)match.getValue();
            LOG.log(Level.FINE, "{0}->{1}", new Object[]{src, dest});
          }
        }
      }
    }

    return this._entityMatches;
  }

  @Override
  public boolean append() {
    LOG.log(Level.FINE, "Merging graph {0} with {1}", new Object[]{this._srcGraphID, this._destGraphID});
    boolean appended = true;
    GraphStore destGraphStore = null;

    try {
      // If either graph is not open, nothing is written and false is returned.
      if(GraphStoreRegistry.getDefault().isExistingAndOpen(this._destGraphID) && GraphStoreRegistry.getDefault().isExistingAndOpen(this._srcGraphID)) {
        destGraphStore = GraphStoreRegistry.getDefault().forGraphID(this._destGraphID);
        // Paired with endUpdate in the finally block, so the update is closed even when the limit
        // check fails or a GraphStoreException is thrown.
        destGraphStore.beginUpdate();
        A licenseMode = LicenseManager.A().A(false);
        // When the mode object's two checks do not both return true, the combined entity count of
        // both graphs is compared with the value C() returns.
        if(!licenseMode.B() || !licenseMode.K()) {
          GraphStore srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(this._srcGraphID);
          int destEntityCount = this.getEntityCount(destGraphStore);
          int srcEntityCount = this.getEntityCount(srcGraphStore);
          if(destEntityCount + srcEntityCount > com.dalnono.elnero.licensing.A.C()) {
            // Every EntityLimitNotifier registered in the default Lookup is told, and then both
            // append steps are skipped.
            Iterator notifierIterator = Lookup.getDefault().lookupAll(EntityLimitNotifier.class).iterator();

            while(notifierIterator.hasNext()) {
              EntityLimitNotifier notifier = (EntityLimitNotifier)notifierIterator.next();
              notifier.notifyLimitExceeded();
            }

            appended = false;
          }
        }
      } else {
        appended = false;
      }

      if(appended) {
        // Entities must go first: appendLinks and findLink resolve link endpoints through
        // _entityMap, which this step fills.
        this.appendEntities();
        this.appendLinks();
      }
    } catch (GraphStoreException ex) {
      Exceptions.printStackTrace(ex);
      appended = false;
    } finally {
      // Runs whenever the destination store was obtained, which is always before beginUpdate.
      if(destGraphStore != null) {
        destGraphStore.endUpdate(null);
      }

    }

    return appended;
  }

  @Override
  public Map<ElneroEntity, ElneroEntity> getEntityMapping() {
    return this._entityMap;
  }

  @Override
  public Map<ElneroLink, ElneroLink> getLinkMapping() {
    return this._linkMap;
  }

  /**
   * Adds, merges and reports the source entities, then copies pinned state for the new copies.
   */
  private void appendEntities() throws GraphStoreException {
    List outputEntities = new ArrayList();
    Set entities = GraphStoreHelper.getElneroEntities(this._srcGraphID);
    if(LOG.isLoggable(Level.FINEST)) {
      LOG.finest("Entities to merge: ");
      Iterator i = entities.iterator();

      while(i.hasNext()) {
        ElneroEntity entity = (ElneroEntity)i.next();
        LOG.finest(entity.toString());
      }
    }

    // The map is presized to the source entity count, since each accepted source gets at most one
    // entry.
    this._entityMap = new HashMap(entities.size());
    this._newEntityMap = new HashMap();
    Iterator entityIterator = entities.iterator();

    // Input entities (no incoming, some outgoing links) are added before all others
    ElneroEntity srcEntity;
    while(entityIterator.hasNext()) {
      srcEntity = (ElneroEntity)entityIterator.next();
      if(this.isInputEntity(srcEntity)) {
        this.addEntity(srcEntity);
      } else {
        outputEntities.add(srcEntity);
      }
    }

    entityIterator = outputEntities.iterator();

    while(entityIterator.hasNext()) {
      srcEntity = (ElneroEntity)entityIterator.next();
      this.addEntity(srcEntity);
    }

    // Only new copies are added; merged entities already exist in the destination.
    GraphStoreWriter.addEntities(this._destGraphID, this._newEntityMap.keySet());
    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(this._destGraphID);
    GraphDataStoreWriter destDataWriter = graphStore.getGraphDataStore().getDataStoreWriter();
    // Writes the data of every mapped destination entity, covering merged existing entities as
    // well as new copies.
    destDataWriter.updateEntities(this._entityMap.values());
    // Runs after the copies are added, using their destination IDs.
    this.transferPinned();
    Set entityMapSet = this._newEntityMap.entrySet();
    Iterator i = entityMapSet.iterator();

    // The callback hears about new copies here; merges were already reported from
    // tryMergeEntities.
    while(i.hasNext()) {
      Map.Entry entry = (Map.Entry)i.next();
      ElneroEntity destEntity = (ElneroEntity)entry.getKey();
      srcEntity = (ElneroEntity)entry.getValue();
      this.onEntityAdded(destEntity, srcEntity);
    }

  }

  /**
   * Gives each new copy the pinned state of its source entity. The source states are fetched in
   * one call by ID, and then set on the destination structure under the copies' IDs.
   */
  private void transferPinned() throws GraphStoreException {
    HashSet srcEntityIDs = new HashSet();
    Set entrySet = this._newEntityMap.entrySet();
    Iterator entryIterator = entrySet.iterator();
    while (entryIterator.hasNext()) {
      Map.Entry entry = (Map.Entry)entryIterator.next();
      ElneroEntity srcEntity = (ElneroEntity)entry.getValue();
      srcEntityIDs.add(srcEntity.getID());
    }
    Map srcPinned = GraphStoreHelper.isPinned(this._srcGraphID, srcEntityIDs);
    HashMap destPinned = new HashMap();
    for (Map.Entry<ElneroEntity, ElneroEntity> entry : this._newEntityMap.entrySet()) {
      ElneroEntity destEntity = entry.getKey();
      ElneroEntity srcEntity = entry.getValue();
      // A source ID missing from the result yields a null value for its copy.
      destPinned.put(destEntity.getID(), srcPinned.get(srcEntity.getID()));
    }
    GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(this._destGraphID);
    GraphStructureWriter structureWriter = graphStore.getGraphStructureStore().getStructureWriter();
    structureWriter.setPinned(destPinned);
  }

  /**
   * Maps one source entity to a destination entity. It merges into the match when a merge strategy
   * exists, or otherwise makes a new copy.
   */
  private void addEntity(ElneroEntity srcEntity) {
    if(this._filter == null || this._filter.accept(srcEntity)) {
      ElneroEntity destEntity = null;
      PartMergeStrategy mergeStrat = null;

      // Reads the cached matches; the first call computes them.
      ElneroEntity matchEntity = (ElneroEntity)this.getMatches().get(srcEntity);
      if(matchEntity != null) {
        // A null strategy means this pair is not merged, so a new copy is made instead.
        mergeStrat = this._graphMergeStrat.getEntityMergeStrategy(matchEntity, srcEntity);
        if(mergeStrat != null) {
          destEntity = this.tryMergeEntities(matchEntity, srcEntity, mergeStrat);
        }
      }

      // A source entity with a null type name gets neither a merge nor a copy, so it never enters
      // _entityMap.
      if(destEntity == null && srcEntity.getTypeName() != null) {
        destEntity = mergeStrat == null ? srcEntity.createCopy() : srcEntity.createClone();
        this._newEntityMap.put(destEntity, srcEntity);
      }

      if(destEntity != null) {
        this._entityMap.put(srcEntity, destEntity);
      }
    }
  }

  /**
   * True only for an entity with no incoming links and at least one outgoing link in the source
   * graph. For example, an isolated entity with 0 incoming and 0 outgoing links counts as an
   * output entity.
   */
  private boolean isInputEntity(ElneroEntity srcEntity) throws GraphStoreException {
    GraphStructureReader structureReader = this._srcGraphStore.getGraphStructureStore().getStructureReader();
    EntityID id = srcEntity.getID();
    return structureReader.getIncoming(id).isEmpty() && structureReader.getOutgoing(id).size() > 0;
  }

  /**
   * Copies or merges every source link, then adds the new copies whose endpoints both resolve to
   * distinct destination entities.
   */
  private void appendLinks() throws GraphStoreException {
    GraphStructureReader structureReader = this._srcGraphStore.getGraphStructureStore().getStructureReader();
    this._linkMap = new HashMap(structureReader.getLinkCount());
    this._newLinkMap = new HashMap();
    MatchingRuleDescriptor ruleDescriptor = this._graphMatchStrat.getLinkMatchingRule();
    // Without a link matching rule, no link is merged and every typed link is copied.
    MatchingRule rule = ruleDescriptor != null?MatchingRuleFactory.createFrom(ruleDescriptor):null;
    GraphDataStoreReader dataReader = this._srcGraphStore.getGraphDataStore().getDataStoreReader();
    Map links = dataReader.getLinks(new LinksDataQuery());
    Iterator linkIterator = links.entrySet().iterator();

    while(linkIterator.hasNext()) {
      Map.Entry entry = (Map.Entry)linkIterator.next();
      ElneroLink srcLink = (ElneroLink)entry.getValue();
      ElneroLink destLink = rule != null?this.tryMergeLink(rule, srcLink):null;
      // Links with a null type name are neither merged nor copied.
      if(destLink == null && srcLink.getTypeName() != null) {
        destLink = srcLink.createCopy();
        this._newLinkMap.put(destLink, srcLink);
      }

      if(destLink != null) {
        this._linkMap.put(srcLink, destLink);
      }
    }

    Map linkMap = new HashMap(this._newLinkMap.size());
    Set entrySet = this._newLinkMap.entrySet();
    Iterator entryIterator = entrySet.iterator();

    while(entryIterator.hasNext()) {
      Map.Entry entry = (Map.Entry)entryIterator.next();
      ElneroLink destLink = (ElneroLink)entry.getKey();
      ElneroLink srcLink = (ElneroLink)entry.getValue();
      // Endpoints are looked up by source entity ID in _entityMap, so they point to the merged or
      // copied destination entities.
      ElneroEntity destSourceEntity = this.getDestEntityForSrcID(this._entityMap, structureReader.getSource(srcLink.getID()));
      ElneroEntity destTargetEntity = this.getDestEntityForSrcID(this._entityMap, structureReader.getTarget(srcLink.getID()));
      // Skips links with an unmapped endpoint (for example one filtered out or untyped), and links
      // whose endpoints map to the same destination entity, as when both source endpoints matched
      // one destination entity.
      if(destSourceEntity != null && destTargetEntity != null && !destSourceEntity.equals(destTargetEntity)) {
        linkMap.put(destLink, new LinkEntityIDs(destSourceEntity.getID(), destTargetEntity.getID()));
      }
    }

    if(LOG.isLoggable(Level.FINEST)) {
      entrySet = linkMap.entrySet();
      entryIterator = entrySet.iterator();

      while(entryIterator.hasNext()) {
        Map.Entry entry = (Map.Entry)entryIterator.next();
        ElneroLink link = (ElneroLink)entry.getKey();
        LinkEntityIDs entityIDs = (LinkEntityIDs)entry.getValue();
        LOG.log(Level.FINEST, "Adding link {0}: {1}->{2}", new Object[]{link.getID(), entityIDs.getSourceID(), entityIDs.getTargetID()});
      }
    }

    // All surviving links are written in one call, keyed by link copy with their destination
    // endpoint IDs.
    GraphStoreWriter.addLinks(this._destGraphID, linkMap);
    Set addedLinks = linkMap.keySet();
    Iterator addedIterator = addedLinks.iterator();

    // The callback is told only about links that were actually written, not every copy in
    // _newLinkMap.
    while(addedIterator.hasNext()) {
      ElneroLink destLink = (ElneroLink)addedIterator.next();
      ElneroLink srcLink = this._newLinkMap.get(destLink);
      this.onLinkAdded(destLink, srcLink);
    }

  }

  /**
   * Returns an entry only if an EntityUpdate built from the ID equals the source entity used as
   * the key; otherwise null.
   */
  private ElneroEntity getDestEntityForSrcID(Map<ElneroEntity, ElneroEntity> entityMap, EntityID entityID) {
    return (ElneroEntity)entityMap.get(new EntityUpdate(entityID));
  }

  /**
   * The clone keeps the pre-merge state for the hook, since the merge strategy changes destEntity
   * in place. The matched entity is always returned.
   */
  private ElneroEntity tryMergeEntities(ElneroEntity destEntity, ElneroEntity srcEntity, PartMergeStrategy mergeStrat) {
    ElneroEntity destBefore = destEntity.createClone();
    mergeStrat.merge(destEntity, srcEntity);
    this.onEntitiesMerged(destBefore, destEntity, srcEntity);
    return destEntity;
  }

  /**
   * Returns the merged destination link. It returns null when no destination link matches or when
   * the strategy declines the pair, and then the caller makes a copy.
   */
  private ElneroLink tryMergeLink(MatchingRule rule, ElneroLink srcLink) {
    ElneroLink destLink = this.findLink(rule, srcLink);
    if(destLink != null) {
      PartMergeStrategy mergeStrat = this._graphMergeStrat.getLinkMergeStrategy(destLink, srcLink);
      if(mergeStrat != null) {
        ElneroLink destBefore = destLink.createClone();
        mergeStrat.merge(destLink, srcLink);
        this.onLinksMerged(destBefore, destLink, srcLink);
        return destLink;
      }
    }

    return null;
  }

  /**
   * A destination entity with the same ID as the source entity is returned at once, without
   * consulting the rule. Otherwise the first destination entity the rule accepts wins, and
   * failures give null.
   */
  private ElneroEntity findEntity(MatchingRule rule, ElneroEntity srcEntity) {
    try {
      GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(this._destGraphID);
      GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
      EntityID srcEntityID = srcEntity.getID();
      GraphDataStoreReader dataReader = graphStore.getGraphDataStore().getDataStoreReader();
      if(structureReader.exists(srcEntityID)) {
        return dataReader.getEntity(srcEntityID);
      }
      // Loads all destination entities on every call, so in-memory matching costs one full scan
      // per source entity.
      Map entities = dataReader.getEntities(new EntitiesDataQuery());
      Iterator i = entities.entrySet().iterator();
      while(i.hasNext()) {
        Map.Entry entry = (Map.Entry)i.next();
        ElneroEntity destEntity = (ElneroEntity)entry.getValue();
        if(this.isMatch(destEntity, srcEntity, rule)) {
          return destEntity;
        }
      }
      return null;
    } catch (GraphStoreException ex) {
      Exceptions.printStackTrace(ex);
      return null;
    }

  }

  /**
   * Looks for a destination link between the destination entities mapped from the source link's
   * endpoints, and returns the first one that the rule accepts.
   */
  private ElneroLink findLink(MatchingRule rule, ElneroLink srcLink) {
    try {
      GraphStore srcGraphStore = GraphStoreRegistry.getDefault().forGraphID(this._srcGraphID);
      GraphStructureReader srcStructureReader = srcGraphStore.getGraphStructureStore().getStructureReader();
      GraphStore destGraphStore = GraphStoreRegistry.getDefault().forGraphID(this._destGraphID);
      GraphDataStoreReader destDataReader = destGraphStore.getGraphDataStore().getDataStoreReader();
      GraphStructureReader destStructureReader = destGraphStore.getGraphStructureStore().getStructureReader();
      ElneroEntity destSourceEntity = this.getDestEntityForSrcID(this._entityMap, srcStructureReader.getSource(srcLink.getID()));
      ElneroEntity destTargetEntity = this.getDestEntityForSrcID(this._entityMap, srcStructureReader.getTarget(srcLink.getID()));
      if(destSourceEntity != null && destTargetEntity != null) {
        // A link from source to target is both outgoing from the source and incoming to the
        // target, so the nested loops keep only the IDs in both sets. Direction matters: a link
        // from target to source is not found.
        Set destOutgoing = destStructureReader.getOutgoing(destSourceEntity.getID());
        Set destIncoming = destStructureReader.getIncoming(destTargetEntity.getID());
        Iterator outgoingIterator = destOutgoing.iterator();

        LinkID l1;
        while(outgoingIterator.hasNext()) {
          l1 = (LinkID)outgoingIterator.next();
          Iterator incomingIterator = destIncoming.iterator();

          while(incomingIterator.hasNext()) {
            LinkID l2 = (LinkID)incomingIterator.next();
            if(l1.equals(l2)) {
              ElneroLink link = destDataReader.getLink(l1);
              if(this.isMatch(link, srcLink, rule)) {
                return link;
              }
            }
          }
        }
      }

      return null;
    } catch (GraphStoreException ex) {
      Exceptions.printStackTrace(ex);
      return null;
    }
  }

  /**
   * Only a rule result of exactly 1 counts as a match. Any other value, or a null rule, gives
   * false.
   */
  private boolean isMatch(ElneroPart part1, ElneroPart part2, MatchingRule rule) {
    if(rule != null) {
      SpecRegistry registry = this.getRegistry(part1);
      int result = rule.match(registry, part1, part2);
      if(result == 1) {
        return true;
      }
    }

    return false;
  }

  /**
   * Entities are checked against the destination graph's entity registry and links against the
   * default link registry. Any other part gets null.
   */
  private SpecRegistry getRegistry(ElneroPart part) {
    Object registry = null;
    if(part instanceof ElneroEntity) {
      registry = this._destEntityRegistry;
    } else if(part instanceof ElneroLink) {
      registry = LinkRegistry.getDefault();
    }

    return (SpecRegistry)registry;
  }

  /**
   * Protected hooks, so subclasses can observe transfers and merges. The callback is optional and
   * skipped when null.
   */
  protected void onEntityAdded(ElneroEntity dest, ElneroEntity src) {
    if(this._cb != null) {
      this._cb.onEntityTransferred(dest, src);
    }

  }

  /**
   * The pre-merge snapshot is available to overriding subclasses but is not passed on to the
   * callback.
   */
  protected void onEntitiesMerged(ElneroEntity destBefore, ElneroEntity destAfter, ElneroEntity src) {
    if(this._cb != null) {
      this._cb.onEntitiesMerged(destAfter, src);
    }

  }

  protected void onLinkAdded(ElneroLink dest, ElneroLink src) {
    if(this._cb != null) {
      this._cb.onLinkTransferred(dest, src);
    }

  }

  protected void onLinksMerged(ElneroLink destBefore, ElneroLink destAfter, ElneroLink src) {
    if(this._cb != null) {
      this._cb.onLinksMerged(destAfter, src);
    }

  }

  /**
   * Reads the entity count from the store's structure, without loading any entity data.
   */
  private int getEntityCount(GraphStore graphStore) throws GraphStoreException {
    GraphStructureReader reader = graphStore.getGraphStructureStore().getStructureReader();
    return reader.getEntityCount();
  }
}
