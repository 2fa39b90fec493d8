/*
 * Keeps the collected view of one model graph in step with model structure changes, changing the
 * view entity, view link and model-to-view maps of the shared InMemoryCollectionNodes in place.
 * With collection enabled, updateRedoable snapshots and uncollects every current view entity and
 * merges the incoming model mods. It then runs four collection strategies in a fixed order over
 * what is uncollected, and ModelSnapshotData writes the new collections back and fills the
 * returned view mods. With collection disabled the work goes to UpdateWhenDisabled. recollectAll
 * either rebuilds the whole view from its model members or splits every collection back into model
 * entities and links.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.cache.skeletons.EntitySkeletonProvider;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.views.collect.CollectionSettings;
import com.dalnono.elnero.graph.store.views.impl.rules.bypass.BypassCollectionRule;
import com.dalnono.elnero.graph.store.views.impl.rules.chain.ChainingCollectionRule;
import com.dalnono.elnero.graph.store.views.impl.rules.neighbour.NeighbourCollectionRule;
import com.dalnono.elnero.graph.store.views.impl.rules.standalone.StandAloneCollectionRule;
import com.dalnono.elnero.graph.store.views.impl.structures.EntityLinks;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

class UpdateView {

    private static final boolean RE_DO_FAILURES = false;

    private static final boolean ALWAYS_TOUCH_ALL_ENTITIES = true;

    private static final boolean CHECK_ARGS = false;

    private static final Logger LOG = Logger.getLogger(UpdateView.class.getName());

    /**
     * Strategies run in list order, and each takes what it collects out of the shared uncollected
     * maps, so the order set in the constructor decides which rule gets an entity first.
     */
    private final List<CollectStrategy> _collectionStrategies = new ArrayList<>();
    private final InMemoryCollectionNodes _collectionNodes;

    private final UpdateWhenDisabled _disabledUpdator;
    /**
     * Entities that are provided by SkeletonProvider
     */
    private final EntitySkeletonProvider _entitiesForGraph;
    private final GraphID _graphID;
    private final CollectionStats _collectionStats;

    private final GraphDataStoreReader _modelDataReader;
    private final GraphStructureReader _modelStructureReader;

    /**
     * These maps are taken once from the collection nodes at construction. Every method below
     * reads and changes the view through these references, clearing and refilling them in place.
     */
    private final Map<EntityID, ViewEntity> _viewEntities;
    private final Map<LinkID, ViewLink> _viewLinks;
    private final Map<EntityID, EntityID> _modelEntityToViewEntity;
    private final Map<LinkID, LinkID> _modelLinkToViewLink;
    private final Set<EntityID> _viewEntitiesWithoutLinks;

    UpdateView(final InMemoryCollectionNodes collectionNodes, GraphID graphID)
            throws GraphStoreException {
        this._collectionNodes = collectionNodes;
        this._graphID = graphID;

        // The model store is resolved once through the default registry, so both readers below
        // always read the model graph with this ID.
        GraphStore model = GraphStoreRegistry.getDefault().forGraphID(_graphID);
        this._modelStructureReader = model.getGraphStructureStore().getStructureReader();
        this._modelDataReader = model.getGraphDataStore().getDataStoreReader();

        this._entitiesForGraph = SkeletonProviders.entitiesForGraph(_graphID);

        this._viewEntities = this._collectionNodes.getViewEntities();
        this._viewLinks = this._collectionNodes.getViewLinks();
        this._modelEntityToViewEntity = this._collectionNodes.getModelEntityToViewEntity();
        this._modelLinkToViewLink = this._collectionNodes.getModelLinkToViewLink();
        this._viewEntitiesWithoutLinks = this._collectionNodes.getViewEntitiesWithoutLinks();

        {
            // The order is stand-alone, neighbour, chaining, then bypass. The chaining rule is
            // wrapped in a CollectionSnapshotWrapper and logged both inside and outside that
            // wrapper, while the others get one RuleLogger each.
            RuleLogger ruleLogger;
            ruleLogger = new RuleLogger(new StandAloneCollectionRule(this._collectionNodes));
            this._collectionStrategies.add(ruleLogger);

            ruleLogger = new RuleLogger(new NeighbourCollectionRule(this._collectionNodes));
            this._collectionStrategies.add(ruleLogger);

            CollectionSnapshotWrapper collectSnapshotWrapper;
            collectSnapshotWrapper = new CollectionSnapshotWrapper(
                    new RuleLogger(new ChainingCollectionRule(this._collectionNodes)));
            this._collectionStrategies.add(new RuleLogger(collectSnapshotWrapper));

            ruleLogger = new RuleLogger(new BypassCollectionRule(this._collectionNodes));
            this._collectionStrategies.add(ruleLogger);
        }

        // The disabled updater and the statistics receive the same map references as this class,
        // so they work on the same view state.
        this._disabledUpdator = new UpdateWhenDisabled(
                this._viewEntities, this._viewLinks,
                this._modelDataReader, this._modelStructureReader,
                this._modelEntityToViewEntity, this._modelLinkToViewLink,
                this._viewEntitiesWithoutLinks);
        this._collectionStats = new CollectionStats(this._viewEntities, this._viewLinks,
                this._modelEntityToViewEntity, this._modelLinkToViewLink);
    }

    private boolean isViewEmpty(){
        return this._viewEntities.isEmpty();
    }

    /**
     * The uncollected maps must hold every entity and link that still needs a view node. After all
     * strategies have run, both maps must be empty. Only then are the collections written into the
     * view maps and view mods; otherwise an IllegalStateException is thrown and neither write
     * happens.
     */
    private void collectLoop(ModelSnapshotData msd,
                             Map<EntityID, ViewEntity> vesSnapShot,
                             Map<LinkID, ViewLink> vlsSnapShot,
                             Map<EntityID, EntityLinks> uncollectedEntitiesWithMods,
                             Map<LinkID, LinkEntityIDs> uncollectedLinksWithMods) throws GraphStoreException {
        for (CollectStrategy strategy : this._collectionStrategies) {
            strategy.collect(msd, uncollectedEntitiesWithMods, uncollectedLinksWithMods);
        }

        if (uncollectedEntitiesWithMods.isEmpty() && uncollectedLinksWithMods.isEmpty()) {
            // updateCollections runs before updateViewMods, and both are given the snapshots of
            // view entities and links taken before this pass.
            msd.updateCollections(_viewEntities, _viewLinks, vesSnapShot, vlsSnapShot,
                    _modelEntityToViewEntity, _modelLinkToViewLink, _viewEntitiesWithoutLinks);
            msd.updateViewMods(vesSnapShot, vlsSnapShot);
        } else {
            throw new IllegalStateException("Not all uncolleted links/entities were collected");
        }
    }

    private Set<EntityID> lookupTouchedViewEntities(GraphStructureMods incomingModelStructureMods,
                                                    GraphDataMods incomingModelDataMods)
            throws GraphStoreException {
        Set<EntityID> touchedViewEntities = new HashSet<>();
        GraphStructureMods imsm;
        imsm = GraphStructureMods.weakCopy(incomingModelStructureMods);
        GraphDataMods imdm;
        imdm = GraphDataMods.weakCopy(incomingModelDataMods);

        for (CollectStrategy strategy : this._collectionStrategies) {
            touchedViewEntities.addAll(strategy.determineTouchedViewEntities(imsm, imdm));
        }
        return touchedViewEntities;
    }

    /**
     * Rebuilds the view from scratch and reports the net difference, with layoutNew set to
     * doLayoutNew. The current view IDs and link endpoints are recorded first, because the maps
     * they come from are cleared before recollection.
     */
    private GraphStructureMods uncollectAllAndCollectAll(final boolean doLayoutNew)
            throws GraphStoreException {
        Set<EntityID> entitiesRemoved = new HashSet<>(_viewEntities.keySet());
        Map<LinkID, LinkEntityIDs> linksRemoved = new HashMap<>();
        for (Map.Entry<LinkID, ViewLink> entry : _viewLinks.entrySet()) {
            LinkID key = entry.getKey();
            LinkEntityIDs value = entry.getValue().getEntities();
            linksRemoved.put(key, value);
        }

        // Model members must be gathered before the maps are cleared, since getAllModelEntities
        // and getAllModelLinks read the view maps.
        Set<EntityID> modelEntities = getAllModelEntities();
        Set<LinkID> modelLinks = getAllModelLinks();

        _viewEntities.clear();
        _viewLinks.clear();
        _modelLinkToViewLink.clear();
        _modelEntityToViewEntity.clear();
        _viewEntitiesWithoutLinks.clear();

        GraphStructureMods collectedViewMods;
        // Every model entity and link is presented as newly added. Because the view is now empty,
        // update skips the snapshot step and collects from these mods alone; nothing is pinned, so
        // neither fast path matches.
        final GraphStructureMods incomingMods = new GraphStructureMods();
        incomingMods.getEntitiesAdded().addAll(modelEntities);
        incomingMods.getLinksAdded().addAll(modelLinks);
        incomingMods.makeReadOnly();

        //recollect
        collectedViewMods = update(incomingMods, null);

        // An ID present both before and after appears in neither set. For example, before {A, C1}
        // and after {A, C2} gives added {C2} and removed {C1}. Links are handled the same way, and
        // removed links keep the endpoints recorded before clearing.
        GraphStructureMods viewMods = new GraphStructureMods();
        viewMods.setLayoutNew(doLayoutNew);
        viewMods.getEntitiesAdded().addAll(collectedViewMods.getEntitiesAdded());
        viewMods.getEntitiesAdded().removeAll(entitiesRemoved);
        viewMods.getEntitiesRemoved().addAll(entitiesRemoved);
        viewMods.getEntitiesRemoved().removeAll(collectedViewMods.getEntitiesAdded());
        viewMods.getLinksAdded().addAll(collectedViewMods.getLinksAdded());
        viewMods.getLinksAdded().removeAll(linksRemoved.keySet());
        viewMods.getLinksRemoved().putAll(linksRemoved);
        viewMods.getLinksRemoved().keySet().removeAll(collectedViewMods.getLinksAdded());
        return viewMods;
    }

    /**
     * Splits every collection back into plain model entities and links and asks for a new layout,
     * handling entities before links.
     */
    private GraphStructureMods uncollectAll() throws GraphStoreException {
        GraphStructureMods viewMods = new GraphStructureMods();
        viewMods.setLayoutNew(true);
        uncollectEntities(viewMods);
        uncollectLinks(viewMods);
        return viewMods;
    }

    /**
     * A collection view entity contributes its members, and a plain one contributes its own ID,
     * since a plain view entity is keyed by its model entity ID. The set drops any member listed
     * twice.
     */
    private Set<EntityID> getAllModelEntities() {
        List<EntityID> entitiesList = new LinkedList<>();
        for (Map.Entry<EntityID, ViewEntity> entry : _viewEntities.entrySet()) {
            EntityID key = entry.getKey();
            ViewEntity value = entry.getValue();
            if (value.isCollection()) {
                entitiesList.addAll(value.getCollection());
            } else {
                entitiesList.add(key);
            }
        }
        return new HashSet<>(entitiesList);
    }

    /**
     * Applies the same expansion as getAllModelEntities to view links.
     */
    private Set<LinkID> getAllModelLinks() {
        List<LinkID> linksList = new LinkedList<>();
        for (Map.Entry<LinkID, ViewLink> entry : _viewLinks.entrySet()) {
            LinkID key = entry.getKey();
            ViewLink value = entry.getValue();
            if (value.isCollection()) {
                linksList.addAll(value.getCollection());
            } else {
                linksList.add(key);
            }
        }
        return new HashSet<>(linksList);
    }

    /**
     * Turns every view entity into one view entity per model member, each mapped to itself, and
     * rebuilds its links from the model. Collection IDs go to entitiesRemoved and their members to
     * entitiesAdded, while plain entities appear in neither set.
     */
    private void uncollectEntities(GraphStructureMods viewMods)
            throws GraphStoreException {
        Set<EntityID> entitiesAdded = viewMods.getEntitiesAdded();
        Set<EntityID> entitiesRemoved = viewMods.getEntitiesRemoved();
        List<EntityID> entitiesRemovedList = new LinkedList<>();
        List<ViewEntity> viewEntitiesToReAdd = new LinkedList<>();

        for (Map.Entry<EntityID, ViewEntity> entry : _viewEntities.entrySet()) {
            EntityID collectionEntity = entry.getKey();
            ViewEntity viewEntity = entry.getValue();

            if (viewEntity.isCollection()) {
                entitiesAdded.addAll(viewEntity.getCollection());
                entitiesRemovedList.add(collectionEntity);
            } else {
                // A plain entity is added to its own collection list so that the re-add loop below
                // treats it as a one-member group and re-creates it under the same ID.
                viewEntity.getCollection().add(collectionEntity);
            }
            viewEntitiesToReAdd.add(viewEntity);
        }

        entitiesRemoved.addAll(entitiesRemovedList);
        _viewEntities.clear();
        _modelEntityToViewEntity.clear();
        //don't re-add the entities on the loop above because the set would throw a concurrent modification exception
        for (ViewEntity viewEntity : viewEntitiesToReAdd) {
            String type = viewEntity.getType();
            for (EntityID entityID : viewEntity.getCollection()) {
                EntityLinks entLinks = new EntityLinks();
                // Each member keeps the type of the view entity it came from and starts with empty
                // links, which are filled from the model below.
                ViewEntity newViewEntity = new ViewEntity(type, entLinks);
                _viewEntities.put(entityID, newViewEntity);
                _modelEntityToViewEntity.put(entityID, entityID);
            }
        }

        Set<EntityID> keySet = _viewEntities.keySet();
        // Incoming and outgoing model links are read for all re-created entities at once. Since
        // every entity now stands alone, its view links are set equal to its model links.
        Map<EntityID, Set<LinkID>> incoming = _modelStructureReader.getIncoming(keySet);
        Map<EntityID, Set<LinkID>> outgoing = _modelStructureReader.getOutgoing(keySet);

        List<EntityID> viewEntitiesWithoutLinks = new LinkedList<>();
        _viewEntitiesWithoutLinks.clear();
        for (Map.Entry<EntityID, Set<LinkID>> entry : incoming.entrySet()) {
            EntityID key = entry.getKey();
            EntityLinks links = _viewEntities.get(key).getAllLinks();
            Set<LinkID> incommingLinks = incoming.get(key);
            Set<LinkID> outgoingLinks = outgoing.get(key);

            links.clear();
            links.getModelIncomingLinks().addAll(incommingLinks);
            links.getModelOutgoingLinks().addAll(outgoingLinks);
            links.getViewIncomingLinks().addAll(incommingLinks);
            links.getViewOutgoingLinks().addAll(outgoingLinks);
            // Entities with no link in either direction are recorded as being without links,
            // refilling the set cleared above.
            if (!links.hasViewOrModelLinks()) {
                viewEntitiesWithoutLinks.add(key);
            }
        }
        _viewEntitiesWithoutLinks.addAll(viewEntitiesWithoutLinks);
    }

    /**
     * Only collection links are split: each member link becomes its own view link mapped to
     * itself, and plain links are left as they are. The removed collection link keeps its view
     * endpoints in linksRemoved.
     */
    private void uncollectLinks(GraphStructureMods viewMods) throws
            GraphStoreException {
        Set<LinkID> linksAdded = viewMods.getLinksAdded();
        Map<LinkID, LinkEntityIDs> linksRemoved = viewMods.getLinksRemoved();

        List<LinkID> linksList = new LinkedList<>();
        for (Map.Entry<LinkID, ViewLink> entry : _viewLinks.entrySet()) {
            LinkID collectionLink = entry.getKey();
            ViewLink viewLink = entry.getValue();
            if (viewLink.isCollection()) {
                linksAdded.addAll(viewLink.getCollection());
                linksRemoved.put(collectionLink, viewLink.getEntities());

                linksList.add(collectionLink);
            }
        }

        Set<LinkID> linksToRemove = new HashSet<>(linksList);
        _modelLinkToViewLink.keySet().removeAll(linksToRemove);
        _viewLinks.keySet().removeAll(linksToRemove);

        // Endpoints are read from the model for every link in linksAdded, which are the members of
        // the split collections.
        Map<LinkID, LinkEntityIDs> entities = _modelStructureReader.getEntities(linksAdded);

        for (Map.Entry<LinkID, LinkEntityIDs> entry : entities.entrySet()) {
            LinkID linkId = entry.getKey();
            LinkEntityIDs ids = entry.getValue();
            ViewLink viewLink = new ViewLink(ids);

            _viewLinks.put(linkId, viewLink);
            _modelLinkToViewLink.put(linkId, linkId);
        }
    }

    /**
     * Collects the model mods and returns the resulting view mods.
     */
    public GraphStructureMods updateRedoable(GraphStructureMods structureMods,
                                             /*ignored this for now*/ GraphDataMods dataMods)
            throws GraphStoreException {

        LOG.fine("STARTING COLLECTION");
        // A null structureMods is treated as empty. Empty mods match neither fast path below, and
        // with collection enabled the whole view is still recollected.
        if (structureMods == null) {
            structureMods = new GraphStructureMods();
        }

        // Fast path for when the only change is new entities, all of them pinned, so the added set
        // equals the pinned set. Each one becomes a plain view entity without links, mapped to
        // itself, and the model mods are returned as the view mods. For example, added {E1, E2}
        // with pinned {E1, E2} gives two stand-alone view entities. Both fast paths are checked
        // before the enabled setting, so they also apply with collection disabled.
        if (isOnlyNewPinnedEntities(structureMods)) {
            for (EntityID entityID : structureMods.getEntitiesAdded()) {
                String type = _modelDataReader.getEntityType(entityID);
                _viewEntities.put(entityID, new ViewEntity(type, new EntityLinks()));
                _viewEntitiesWithoutLinks.add(entityID);
                _modelEntityToViewEntity.put(entityID, entityID);
            }
            //you don't need to do any more checks
            return structureMods;
        } else if (isOnlyPinnedViewEntities(structureMods)) {
            //only entities already in the view were pinned, there is nothing to collect
            return structureMods;
        }

        // The minimum number of entities per node is read before the enabled check but is only
        // used on the collection path.
        CollectionSettings settings = CollectionSettings.getDefault();
        int minRequiredEntitiesPerNode = settings.getMinRequiredEntitiesPerNode(this._graphID);
        if (!settings.isEnabled(_graphID)) {
            return this._disabledUpdator.update(structureMods);
        }

        if (dataMods == null) {
            dataMods = new GraphDataMods();
        }
        // viewMods starts with only layoutNew and the pin changes copied over. Its added and
        // removed entries are filled through msd, which is given viewMods.
        GraphStructureMods viewMods = new GraphStructureMods();
        viewMods.setLayoutNew(structureMods.isLayoutNew());
        viewMods.getEntitiesPinned().addAll(structureMods.getEntitiesPinned());
        viewMods.getEntitiesUnpinned().addAll(structureMods.getEntitiesUnpinned());

        Map<EntityID, ViewEntity> viewEntitiesSnapShot = new HashMap<>();
        Map<LinkID, ViewLink> viewLinksSnapShot = new HashMap<>();
        Map<EntityID, EntityLinks> uncollectedEntitiesWithMods = new HashMap<>();
        Map<LinkID, LinkEntityIDs> uncollectedLinksWithMods = new HashMap<>();
        Map<EntityID, EntityLinks> uncollectedEntities = new HashMap<>();
        Map<LinkID, LinkEntityIDs> uncollectedLinks = new HashMap<>();
        Map<EntityID, EntityLinks> uncollectedEntitiesWithModsCopy = null;
        Map<LinkID, LinkEntityIDs> uncollectedLinksWithModsCopy = null;

        //the entire graph is always recollected
        boolean recollectingEntireGraph = true;
        //snapshot all view entities and uncollect them
        if (!isViewEmpty()) {
            // recollectingEntireGraph is always true here, and every current view entity key
            // counts as touched. The whole view is therefore snapshotted and uncollected, not only
            // what the mods touch.
            Set<EntityID> touchedViewEntities;
            touchedViewEntities = _viewEntities.keySet();
            ViewSnapShot.createViewSnapShot(
                    this._collectionNodes,
                    touchedViewEntities,
                    viewEntitiesSnapShot,
                    viewLinksSnapShot);

            // Fills uncollectedEntities and uncollectedLinks from the snapshot and is also given
            // structureMods. On an empty view this step is skipped and both maps stay empty, so
            // only the incoming mods feed collection.
            ViewSnapShot.uncollectViewSnapShot(
                    this._collectionNodes,
                    viewEntitiesSnapShot,
                    viewLinksSnapShot,
                    uncollectedEntities,
                    uncollectedLinks,
                    structureMods,
                    recollectingEntireGraph);
        }

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "uncollectedEntities:\n{0}", uncollectedEntities.toString());
        }

        // Merges the incoming model mods with the uncollected entities and links, producing the
        // WithMods maps that collection consumes.
        ViewSnapShot.applyIncommingMods(this._collectionNodes,
                uncollectedEntities,
                uncollectedLinks,
                uncollectedEntitiesWithMods,
                uncollectedLinksWithMods,
                structureMods);

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "uncollectedEntitiesWithMods:\n{0}\n\n",
                    uncollectedEntitiesWithMods.toString());
        }

        _collectionStats.logMetadata(viewEntitiesSnapShot, viewLinksSnapShot,
                uncollectedEntitiesWithMods, uncollectedLinksWithMods);

        Set<EntityID> uncollectedEntitiesWithModsKeySet = uncollectedEntitiesWithMods.keySet();
        // Pinned flags, skeletons and types are looked up here, while uncollectedEntitiesWithMods
        // still holds every uncollected entity. The key set passed is a live view of that map,
        // which collectLoop empties. The WithMods maps are deep-copied because the strategies
        // consume the originals.
        ModelSnapshotData msd = new ModelSnapshotData(
                viewMods,
                this._viewEntities,
                this._modelStructureReader.getPinned(uncollectedEntitiesWithModsKeySet),
                this._entitiesForGraph.getEntitySkeletons(uncollectedEntitiesWithModsKeySet),
                this._modelDataReader.getEntityTypes(uncollectedEntitiesWithModsKeySet),
                minRequiredEntitiesPerNode,
                recollectingEntireGraph,
                ModelSnapshotData.deepCopySnapshotEntities(uncollectedEntitiesWithMods),
                ModelSnapshotData.deepCopySnapshotLinks(uncollectedLinksWithMods));

        //populate the view
        collectLoop(msd,
                viewEntitiesSnapShot,
                viewLinksSnapShot,
                uncollectedEntitiesWithMods,
                uncollectedLinksWithMods);

        if (LOG.isLoggable(Level.FINE)) {
            LOG.log(Level.FINE, "All view links {0}", this._viewLinks.keySet().toString());
            LOG.log(Level.FINE, "All view entities {0}", this._viewEntities.keySet().toString());
            LOG.log(Level.FINE, "Mods {0}", viewMods.toString());
        }

        // On success the view maps already hold the new collections, and viewMods lists the view
        // changes made by this pass.
        return viewMods;
    }

    public GraphStructureMods update(GraphStructureMods structureMods,
                                     /*ignored this for now*/ GraphDataMods dataMods)
            throws GraphStoreException {

        return this.updateRedoable(structureMods, dataMods);
    }

    /**
     * When enabled, does a full rebuild with a new layout; when disabled with an unchanged limit,
     * splits every collection apart. When disabled after a limit change, it marks the change
     * handled and returns null, so callers must accept a null result.
     */
    public GraphStructureMods recollectAll() throws GraphStoreException {
        GraphStructureMods viewMods;
        if (CollectionSettings.getDefault().isEnabled(_graphID)) {
            viewMods = uncollectAllAndCollectAll(true);
        } else if (!CollectionSettings.getDefault().didLimitChange()) {
            viewMods = uncollectAll();
        } else {
            CollectionSettings.getDefault().limitChangeHandled();
            viewMods = null;
        }

        return viewMods;
    }

    /**
     * True when something was added, nothing was removed or unpinned, no link changed, and the
     * added set is exactly the pinned set.
     */
    private boolean isOnlyNewPinnedEntities(GraphStructureMods structureMods) {
        return !structureMods.getEntitiesAdded().isEmpty()
                && structureMods.getEntitiesRemoved().isEmpty()
                && structureMods.getEntitiesUnpinned().isEmpty()
                && structureMods.getLinksAdded().isEmpty()
                && structureMods.getLinksRemoved().isEmpty()
                && structureMods.getEntitiesAdded().equals(structureMods.getEntitiesPinned());
    }

    /**
     * True when the only change is pinning, at least one entity is pinned, and every pinned ID is
     * already a view entity key, so updateRedoable returns the mods without recollecting.
     */
    private boolean isOnlyPinnedViewEntities(GraphStructureMods structureMods) {
        return structureMods.getEntitiesAdded().isEmpty()
                && structureMods.getEntitiesRemoved().isEmpty()
                && structureMods.getEntitiesUnpinned().isEmpty()
                && structureMods.getLinksAdded().isEmpty()
                && structureMods.getLinksRemoved().isEmpty()
                && !structureMods.getEntitiesPinned().isEmpty()
                && _viewEntities.keySet().containsAll(structureMods.getEntitiesPinned());
    }
}
