/*
 * Keeps a view of one graph in which each view entity or link either mirrors a model item under
 * the same ID or groups several model items as a collection, and answers structure queries against
 * that view. Two view maps hold the view, and three derived structures (model-to-view entity and
 * link maps and a no-links set) are rebuilt from them by repopulateHelperMaps, so the view maps
 * must be filled before it runs. Queries on existence, endpoints, counts and the collection flag
 * read the view maps directly, while per-entity link, parent and child queries go to
 * CollectionUtils. The model-ID queries getViewEntity, getViewLink and the isModel checks read the
 * derived maps, so they only reflect the view as of the last rebuild. Changes flow out to
 * UpdateLayout and UpdateView, which get this instance and reach the live maps through the
 * package-private getters.
 */
package com.dalnono.elnero.graph.store.views.impl;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkEntityIDs;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.views.impl.structures.Pair;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewEntity;
import com.dalnono.elnero.graph.store.views.impl.structures.ViewLink;
import com.dalnono.elnero.graph.store.views.impl.tools.CollectionUtils;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;
import java.util.logging.Logger;

/**
 * In-memory view of a graph in which a view entity or link either stands for one model item under
 * the same ID or is a collection grouping several model items. The view maps are the source of
 * truth, and the helper maps and the no-links set are derived from them by repopulateHelperMaps.
 */
public class InMemoryCollectionNodes implements CollectionNodes {
    
    private static final Logger LOG = Logger.getLogger(InMemoryCollectionNodes.class.getName());
    
    /**
     * Selects both the graph store used in the constructor and the serializer instance read by
     * loadFromSerializer.
     */
    private final GraphID _graphID;
    /**
     * Keyed by view ID: a plain entity's key equals its model ID, while a collection has its own
     * ID and lists its members.
     */
    private final Map<EntityID, ViewEntity> _viewEntities = new HashMap<>();
    /**
     * Same keying rule as _viewEntities, applied to links.
     */
    private final Map<LinkID, ViewLink> _viewLinks = new HashMap<>();
    /**
     * Maps each model entity ID to the view entity that shows it. A non-collection view entity
     * maps to itself, and a collected model entity maps to its collection's ID.
     */
    private final Map<EntityID, EntityID> _modelEntityToViewEntity = new HashMap<>();
    /**
     * Link counterpart of _modelEntityToViewEntity: plain view links map to themselves and
     * collected model links map to their collection's ID.
     */
    private final Map<LinkID, LinkID> _modelLinkToViewLink = new HashMap<>();
    /**
     * View entities whose links report no view or model links, as computed in
     * repopulateHelperMaps. It is only rebuilt there, so callers that change _viewEntities
     * directly must keep it in step.
     */
    private final Set<EntityID> _viewEntitiesWithoutLinks = new HashSet<>();
    /**
     * The two readers are taken once from the graph's store and handed out to collaborators
     * through the getters.
     */
    private final GraphStructureReader _modelStructureReader;
    private final GraphDataStoreReader _modelDataReader;
    private final UpdateLayout _updateLayout;
    private final UpdateView _updateView;
    
    /**
     * The view maps and derived structures start empty, so every lookup returns null, false or an
     * empty result until loadFromSerializer or an update fills them.
     */
    public InMemoryCollectionNodes(GraphID graphID) throws GraphStoreException {
        _graphID = graphID;
        // The store is resolved through the default registry for this graph ID, and both readers
        // come from it.
        final GraphStore store = GraphStoreRegistry.getDefault().forGraphID(_graphID);
        _modelStructureReader = store.getGraphStructureStore().getStructureReader();
        _modelDataReader = store.getGraphDataStore().getDataStoreReader();
        // The readers are assigned before this line, so they are already set when UpdateLayout and
        // UpdateView receive this instance.
        _updateLayout = new UpdateLayout(this);
        _updateView = new UpdateView(this, graphID);
    }

    /**
     * Replaces the whole view with the entities and links held by the serializer for this graph.
     * It reports every loaded item as added, so the result describes a fresh view and not a diff
     * against the previous state.
     */
    public GraphStructureMods loadFromSerializer() {
        GraphStructureMods graph = new GraphStructureMods();
        // Both calls use the same graph ID, so the entity and link maps come from the same
        // serializer instance.
        Map<EntityID, ViewEntity> loadedViewEntities = CollectionNodesSerializer.getInstance(_graphID).getLoadedViewEntities();
        Map<LinkID, ViewLink> loadedViewLinks = CollectionNodesSerializer.getInstance(_graphID).getLoadedViewLinks();
        
        // Clearing before putAll drops view items that are absent from the loaded data instead of
        // merging with them.
        _viewEntities.clear();
        _viewLinks.clear();
        
        _viewEntities.putAll(loadedViewEntities);
        _viewLinks.putAll(loadedViewLinks);
        
        // Must run after the view maps are filled, because the helper maps are derived from them.
        // Skipping it leaves getViewEntity and getViewLink answering for the old view.
        repopulateHelperMaps();
        
        // Only view IDs are reported, so a collection shows up as its own ID and not as its member
        // model IDs.
        graph.getEntitiesAdded().addAll(_viewEntities.keySet());
        graph.getLinksAdded().addAll(_viewLinks.keySet());
        
        return graph;
    }
    
    /**
     * Rebuilds the model-to-view maps and the no-links set from scratch. If a model ID is listed
     * in two collections, the one iterated last wins, and HashMap iteration order is unspecified.
     */
    public void repopulateHelperMaps(){
        // All three are cleared first so that mappings for view items removed since the last
        // rebuild do not survive.
        _modelEntityToViewEntity.clear();
        _modelLinkToViewLink.clear();
        _viewEntitiesWithoutLinks.clear();
        
        // Linkless IDs are gathered in a list during the loop and added to the set in one step
        // afterwards.
        List<EntityID> viewEntitiesWithoutLinks = new LinkedList<>();
        
        for(Entry<EntityID, ViewEntity> entry : _viewEntities.entrySet()){
            EntityID viewEntityID = entry.getKey();
            ViewEntity viewEntity = entry.getValue();
            
            // A collection maps each member to the collection, while the collection's own ID gets
            // no entry. For example, collection C holding model entities A and B yields A->C and
            // B->C, and getViewEntity(C) then returns null.
            if(viewEntity.isCollection()){
                for(EntityID collectedModelEntity : viewEntity.getCollection()){
                    _modelEntityToViewEntity.put(collectedModelEntity, viewEntityID);
                }
            }else{
                // A plain entity maps to itself, so for plain entity D the map gets D->D.
                _modelEntityToViewEntity.put(viewEntityID, viewEntityID);
            }

            // An entity counts as linkless only if it has neither view nor model links. This
            // differs from getAllEntitiesWithoutLinks, which checks view links through hasLinks.
            if(!viewEntity.getAllLinks().hasViewOrModelLinks()){
                viewEntitiesWithoutLinks.add(viewEntityID);
            }
        }
        
        _viewEntitiesWithoutLinks.addAll(viewEntitiesWithoutLinks);

        // Links follow the same rule, so collection link V over L1 and L2 yields L1->V and L2->V,
        // and a plain link L3 maps to itself.
        for(Entry<LinkID, ViewLink> entry : _viewLinks.entrySet()){
            LinkID viewLinkID = entry.getKey();
            ViewLink viewLink = entry.getValue();
            
            if(viewLink.isCollection()){
                for(LinkID collectedModelLink : viewLink.getCollection()){
                    _modelLinkToViewLink.put(collectedModelLink, viewLinkID);
                }
            }else{
                _modelLinkToViewLink.put(viewLinkID, viewLinkID);
            }
        }
    }
    
    /**
     * Returns the live map, so changes made by callers such as UpdateView bypass the helper maps
     * until they are repopulated.
     */
    public Map<EntityID, ViewEntity> getViewEntities(){
        return _viewEntities;
    }
    
    /**
     * Also the live map, with the same consequence for the link helper map as getViewEntities.
     */
    public Map<LinkID, ViewLink> getViewLinks(){
        return _viewLinks;
    }

    @Override
    public Map<LinkID, ViewLink> getViewLinks(Collection<LinkID> modelLinkIDs) throws GraphStoreException {
        final Map<LinkID, ViewLink> result = new HashMap<>();
        for(LinkID modelLinkID : modelLinkIDs){
            final LinkID viewLinkID = getViewLink(modelLinkID);
            if(viewLinkID != null){
                result.put(viewLinkID, _viewLinks.get(viewLinkID));
            }
        }
        return result;
    }
    
    /**
     * The live lookup map is handed to package collaborators, which must keep it consistent with
     * _viewEntities.
     */
    Map<EntityID, EntityID> getModelEntityToViewEntity(){
        return _modelEntityToViewEntity;
    }
    
    Map<LinkID, LinkID> getModelLinkToViewLink(){
        return _modelLinkToViewLink;
    }
    
    /**
     * The live set is handed out, so package code that adds or removes view entities must update
     * it too, since only repopulateHelperMaps rebuilds it.
     */
    Set<EntityID> getViewEntitiesWithoutLinks(){
        return _viewEntitiesWithoutLinks;
    }
    
    public GraphStructureReader getModelStructureReader(){
        return _modelStructureReader;
    }
    
    GraphDataStoreReader getModelDataReader(){
        return _modelDataReader;
    }

    @Override
    public boolean exists(EntityID entityID) {
        // Checks view keys only, so a model ID that sits inside a collection returns false here
        // even though getViewEntity maps it.
        return _viewEntities.containsKey(entityID);
    }

    @Override
    public boolean exists(LinkID linkID) {
        return _viewLinks.containsKey(linkID);
    }

    @Override
    public Set<EntityID> getExistingEntities(Collection<EntityID> entityIDs) throws GraphStoreException {
        // Works on a copy, so the caller's collection is untouched and duplicate IDs in it
        // collapse to one.
        final Set<EntityID> existingEntities = new HashSet<>(entityIDs);
        existingEntities.retainAll(_viewEntities.keySet());
        return existingEntities;
    }

    @Override
    public Set<LinkID> getExistingLinks(Collection<LinkID> linkIDs) throws GraphStoreException {
        final Set<LinkID> existingLinks = new HashSet<>(linkIDs);
        existingLinks.retainAll(_viewLinks.keySet());
        return existingLinks;
    }

    @Override
    public boolean isCollectionEntity(EntityID entityID) throws GraphStoreException {
        // A null ID is rejected, but an unknown ID returns false rather than throwing.
        if (entityID == null) {
            throw new IllegalArgumentException("EntityID argument is null");
        }
        final ViewEntity viewEntity = _viewEntities.get(entityID);
        return viewEntity != null && viewEntity.isCollection();
    }

    @Override
    public boolean isCollectionLink(LinkID linkID) throws GraphStoreException {
        if (linkID == null) {
            throw new IllegalArgumentException("LinkID argument is null");
        }
        final ViewLink viewLink = _viewLinks.get(linkID);
        return viewLink != null && viewLink.isCollection();
    }

    @Override
    public Set<EntityID> getEntities() throws GraphStoreException {
        // The read-only wrapper is backed by the live key set, so later view changes show through
        // it.
        return Collections.unmodifiableSet(_viewEntities.keySet());
    }

    @Override
    public Set<LinkID> getLinks() throws GraphStoreException {
        return Collections.unmodifiableSet(_viewLinks.keySet());
    }

    @Override
    public EntityID getSource(LinkID linkID) throws GraphStoreException {
        if (linkID == null) {
            throw new IllegalArgumentException("LinkID argument is null");
        }
        // The link must be a key of _viewLinks, since the lookup result is dereferenced without a
        // check and no IllegalArgumentException is raised for an unknown ID as getSources does.
        final ViewLink viewLink = _viewLinks.get(linkID);
        final LinkEntityIDs ids = viewLink.getEntities();
        return ids.getSourceID();
    }

    @Override
    public EntityID getTarget(LinkID linkID) throws GraphStoreException {
        if (linkID == null) {
            throw new IllegalArgumentException("LinkID argument is null");
        }
        // Same precondition as getSource: linkID must already be a view link.
        final ViewLink viewLink = _viewLinks.get(linkID);
        final LinkEntityIDs ids = viewLink.getEntities();
        return ids.getTargetID();
    }

    @Override
    public LinkEntityIDs getEntities(LinkID linkID) throws GraphStoreException {
        if (linkID == null) {
            throw new IllegalArgumentException("LinkID argument is null");
        }
        // Same precondition as getSource, and the LinkEntityIDs object is returned as the view
        // link holds it.
        final ViewLink viewLink = _viewLinks.get(linkID);
        return viewLink.getEntities();
    }

    @Override
    public Set<LinkID> getIncoming(EntityID targetEntityID) throws GraphStoreException {
        // Link sets are stored on the view entities, so CollectionUtils answers from _viewEntities
        // alone without reading the model.
        return CollectionUtils.getIncoming(_viewEntities, targetEntityID);
    }

    @Override
    public Set<LinkID> getOutgoing(EntityID sourceEntityID) throws GraphStoreException {
        return CollectionUtils.getOutgoing(_viewEntities, sourceEntityID);
    }

    @Override
    public Set<LinkID> getLinks(EntityID entityID) throws GraphStoreException {
        return CollectionUtils.getLinks(_viewEntities, entityID);
    }

    @Override
    public boolean hasLinks(EntityID entityID) {
        // Answers from the current view links, unlike the cached no-links set, which also counts
        // model links and is only refreshed by repopulateHelperMaps.
        return CollectionUtils.hasLinks(_viewEntities, entityID);
    }

    @Override
    public int getLinkCount(EntityID entityID) throws GraphStoreException {
        return CollectionUtils.getLinkCount(_viewEntities, entityID);
    }

    @Override
    public int getIncomingLinkCount(EntityID entityID) throws GraphStoreException {
        return CollectionUtils.getIncomingLinkCount(_viewEntities, entityID);
    }

    @Override
    public int getOutgoingLinkCount(EntityID entityID) throws GraphStoreException {
        return CollectionUtils.getOutgoingLinkCount(_viewEntities, entityID);
    }

    @Override
    public Set<EntityID> getChildren(EntityID entityID) throws GraphStoreException {
        // Children and parents need link endpoints as well, so both view maps are passed.
        return CollectionUtils.getChildren(_viewEntities, _viewLinks, entityID);
    }

    @Override
    public Set<EntityID> getParents(EntityID entityID) throws GraphStoreException {
        return CollectionUtils.getParents(_viewEntities, _viewLinks, entityID);
    }

    @Override
    public int getEntityCount() throws GraphStoreException {
        return _viewEntities.size();
    }

    @Override
    public int getLinkCount() throws GraphStoreException {
        return _viewLinks.size();
    }

    @Override
    public Map<LinkID, LinkEntityIDs> getEntities(Collection<LinkID> linkIDs) throws GraphStoreException {
        final Map<LinkID, LinkEntityIDs> entitiesMap = new HashMap<>();
        
        // Fails on the first ID that is not a view link, and entries built before it are discarded
        // along with the map.
        for(LinkID linkID : linkIDs){
            final ViewLink viewLink = _viewLinks.get(linkID);
            if(viewLink != null){
                entitiesMap.put(linkID, viewLink.getEntities());
            }else{
                throw new IllegalArgumentException("No view source/target entity exists for link '" + linkID + "' in the collection nodes");
            }
        }
        return entitiesMap;
    }

    @Override
    public Map<LinkID, EntityID> getSources(Collection<LinkID> linkIDs) throws GraphStoreException {
        final Map<LinkID, EntityID> sources = new HashMap<>();
        
        // Same all-or-nothing rule as getEntities(Collection): one unknown ID throws and no
        // partial map is returned.
        for(LinkID linkID : linkIDs){
            final ViewLink viewLink = _viewLinks.get(linkID);
            if(viewLink != null){
                sources.put(linkID, viewLink.getEntities().getSourceID());
            }else{
                throw new IllegalArgumentException("No view source entity exists for link '" + linkID + "' in the collection nodes");
            }
        }
        return sources;
    }

    @Override
    public Map<LinkID, EntityID> getTargets(Collection<LinkID> linkIDs) throws GraphStoreException {
        final Map<LinkID, EntityID> targets = new HashMap<>();
       
        // Same all-or-nothing rule as getSources.
        for(LinkID linkID : linkIDs){
            final ViewLink viewLink = _viewLinks.get(linkID);
            if(viewLink != null){
                targets.put(linkID, viewLink.getEntities().getTargetID());
            }else{
                throw new IllegalArgumentException("No view target entity exists for link '" + linkID + "' in the collection nodes");
            }
        }
        return targets;
    }

    @Override
    public Set<LinkID> getLinksBetween(Collection<EntityID> fromEntityIDs) throws GraphStoreException {
        List<LinkID> result = new LinkedList<>();
        
        // Every ordered pair is tried, so both directions and self-loops are covered. For {A, B}
        // the pairs checked are A->A, A->B, B->A and B->B, each a full scan of the view links.
        for(EntityID entityID1 : fromEntityIDs){
            for(EntityID entityID2 : fromEntityIDs){
                LinkID linkDirectionSourceTarget = getLinkBetween(entityID1, entityID2);
                if (linkDirectionSourceTarget != null) {
                    result.add(linkDirectionSourceTarget);
                }
            }
        }
        
        // The HashSet removes duplicates, since getLinkBetween returns only the first matching
        // link for each pair.
        return new HashSet<LinkID>(result);
    }

    @Override
    public Set<LinkID> getLinks(Collection<EntityID> fromEntityIDs) throws GraphStoreException {
        // A link joining two of the given entities appears in both their sets, and the HashSet
        // keeps it once.
        Set<LinkID> linkIDs = new HashSet<>();
        
        for(EntityID entityID : fromEntityIDs){
            linkIDs.addAll(getLinks(entityID));
        }
        
        return linkIDs;
    }

    @Override
    public Map<EntityID, Set<LinkID>> getLinksMap(Collection<EntityID> forEntityIDs) throws GraphStoreException {
        // One entry per distinct input ID, and a repeated ID overwrites its entry with an equal
        // set.
        final Map<EntityID, Set<LinkID>> result = new HashMap<>();
        
        for(EntityID forEntityID : forEntityIDs){
            result.put(forEntityID, getLinks(forEntityID));
        }
        
        return result;
    }

    @Override
    public Map<EntityID, Set<LinkID>> getOutgoing(Collection<EntityID> sourceEntityIDs) throws GraphStoreException {
        final Map<EntityID, Set<LinkID>> result = new HashMap<>();
        
        // Per-entity outgoing sets come from the single-entity form, so an entity with no view
        // entry gets whatever CollectionUtils returns for it.
        for(EntityID forEntityID : sourceEntityIDs){
            result.put(forEntityID, getOutgoing(forEntityID));
        }
        
        return result;
    }

    @Override
    public Map<EntityID, Set<LinkID>> getIncoming(Collection<EntityID> targetEntityIDs) throws GraphStoreException {
        final Map<EntityID, Set<LinkID>> result = new HashMap<>();
        
        for(EntityID forEntityID : targetEntityIDs){
            result.put(forEntityID, getIncoming(forEntityID));
        }
        
        return result;
    }

    @Override
    public Map<EntityID, Set<EntityID>> getParents(Collection<EntityID> forEntityIDs) throws GraphStoreException {
        final Map<EntityID, Set<EntityID>> result = new HashMap<>();
        
        // Like getChildren(Collection), each entry is the single-entity result for that ID.
        for(EntityID forEntityID : forEntityIDs){
            result.put(forEntityID, getParents(forEntityID));
        }
        
        return result;
    }

    @Override
    public Map<EntityID, Set<EntityID>> getChildren(Collection<EntityID> forEntityIDs) throws GraphStoreException {
        final Map<EntityID, Set<EntityID>> result = new HashMap<>();
        
        for(EntityID forEntityID : forEntityIDs){
            result.put(forEntityID, getChildren(forEntityID));
        }
        
        return result;
    }

    @Override
    public Map<EntityID, Boolean> getPinned(Collection<EntityID> forEntityIDs) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public boolean getPinned(EntityID forEntityID) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public Set<EntityID> getAllEntitiesWithoutLinks() throws GraphStoreException {
        List<EntityID> result = new LinkedList<>();
        
        // Recomputes linklessness from the current view through hasLinks, so it can differ from
        // getViewEntitiesWithNoLinksUnmodifiable between rebuilds.
        for(Entry<EntityID, ViewEntity> entry : _viewEntities.entrySet()){
            EntityID viewEntityID = entry.getKey();
            if(!hasLinks(viewEntityID)){
                result.add(viewEntityID);
            }
        }
        
        return new HashSet<EntityID>(result);
    }

    @Override
    public Set<EntityID> getAllSingleLinkChildren(EntityID forViewEntityID) throws GraphStoreException {
        List<EntityID> result = new LinkedList<>();
        
        Set<EntityID> children = getChildren(forViewEntityID);
        
        // Keeps only children whose own link count, as computed by CollectionUtils, is exactly
        // one.
        for(EntityID childID : children){
            if(getLinkCount(childID) == 1){
                result.add(childID);
            }
        }
        
        return new HashSet<EntityID>(result);
    }
 
    public Map<EntityID, Set<EntityID>> getModelEntitiesMap(Collection<EntityID> ids) throws GraphStoreException{
        if(ids == null){
            throw new IllegalArgumentException("Collection<EntityID> argument is null");
        }
        Map<EntityID, Set<EntityID>> result = new HashMap<>();
        for(EntityID entityID : ids){
            // The outer map is read-only, and each value is the set returned by getModelEntities,
            // which for a collection stays backed by its member set.
            result.put(entityID, getModelEntities(entityID));
        }
        return Collections.unmodifiableMap(result);
    }
    
    public Set<EntityID> getModelEntities(Collection<EntityID> ids) throws GraphStoreException{
        if(ids == null){
            throw new IllegalArgumentException("Collection<EntityID> argument is null");
        }
        final Set<EntityID> resultIDs = new HashSet<>();
        for(EntityID entityID :  ids){
            // Flattens every ID into model IDs. For example, collection C {A, B} plus plain D
            // gives {A, B, D}, and an unknown ID X is passed through as X.
            resultIDs.addAll(getModelEntities(entityID));
        }
        return Collections.unmodifiableSet(resultIDs);
    }
    
    /**
     * For an ID that is not a collection, including an unknown ID, the result is the ID itself.
     * This assumes that view and model IDs are equal for non-collection items.
     */
    public Set<EntityID> getModelEntities(EntityID viewEntityID) throws GraphStoreException{
        if(viewEntityID == null){
            throw new IllegalArgumentException("EntityID argument is null");
        }
        // A view ID that is a plain entity, or no entity at all, falls through to the else branch
        // and yields a one-element set holding just that ID.
        final ViewEntity ve = _viewEntities.get(viewEntityID);
        Set<EntityID> modelIDs;
        if(ve != null && ve.isCollection()){
            final Set<EntityID> collection = ve.getCollection();
            // The collection is wrapped but not copied, so the returned set reflects later changes
            // to the collection.
            modelIDs = collection;
        }else{
            modelIDs = new HashSet<>();
            modelIDs.add(viewEntityID);
        }
        return Collections.unmodifiableSet(modelIDs);
    }
    
    public Map<LinkID, Set<LinkID>> getModelLinksMap(Collection<LinkID> ids) throws GraphStoreException{
        if(ids == null){
            throw new IllegalArgumentException("Collection<LinkID> argument is null");
        }
        Map<LinkID, Set<LinkID>> result = new HashMap<>();
        for(LinkID linkID : ids){
            // Each value comes from getModelLinks, so collection entries stay backed by the link's
            // member set.
            result.put(linkID, getModelLinks(linkID));
        }
        return Collections.unmodifiableMap(result);
    }
    
    public Set<LinkID> getModelLinks(Collection<LinkID> ids) throws GraphStoreException{
        if(ids == null){
            throw new IllegalArgumentException("Collection<LinkID> argument is null");
        }
        final Set<LinkID> res = new HashSet<>();
        for(LinkID linkID : ids){
            // Link counterpart of getModelEntities(Collection): collections expand to members and
            // other IDs pass through unchanged.
            res.addAll(getModelLinks(linkID));
        }
        return Collections.unmodifiableSet(res);
    }
    
    public Set<LinkID> getModelLinks(LinkID viewLinkID) throws GraphStoreException{
        if(viewLinkID == null){
            throw new IllegalArgumentException("LinkID argument is null");
        }
        final ViewLink vl = _viewLinks.get(viewLinkID);
        Set<LinkID> modelIDs;
        // As in getModelEntities, a collection's member set is wrapped but not copied, and any
        // other ID, known or not, maps to a set holding only itself.
        if(vl != null && vl.isCollection()){
            modelIDs = vl.getCollection();
        }else{
            modelIDs = new HashSet<>();
            modelIDs.add(viewLinkID);
        }
        return Collections.unmodifiableSet(modelIDs);
    }
    
    /**
     * Returns the first model entity that is already grouped into a collection view entity, or
     * null. "First" follows the iteration order of the given set.
     */
    public Pair<EntityID, ViewEntity> getFirstViewEntityThatIsACollection(Set<EntityID> modelEntities) throws GraphStoreException{
        for(EntityID entityID : modelEntities){
            // Each model ID is first mapped to its view entity, and IDs with no mapping are
            // skipped.
            final EntityID viewEntityID = getViewEntity(entityID);
            if(viewEntityID != null){
                final ViewEntity viewEntity = _viewEntities.get(viewEntityID);
                // This relies on the helper map being in step with the view: a stale mapping would
                // make viewEntity null here.
                if(viewEntity.isCollection()){
                    return new Pair<>(viewEntityID, viewEntity);
                }
            }
        }
        return null;
    }
    
    Pair<LinkID, ViewLink> getFirstViewLinkThatIsACollection(Set<LinkID> modelLinks) throws GraphStoreException{
        // Package-private link counterpart of the entity version, without an endpoint check.
        for(LinkID linkID : modelLinks){
            // Model IDs with no view mapping are skipped, and the view link is then looked up by
            // its mapped ID.
            final LinkID viewLinkID = getViewLink(linkID);
            if(viewLinkID != null){
                final ViewLink viewLink = _viewLinks.get(viewLinkID);
                if(viewLink.isCollection()){
                    return new Pair<>(viewLinkID, viewLink);
                }
            }
        }
        return null;
    }
    
    /**
     * Like the two-argument form, but also requires the collection link to join exactly this
     * source and target, in that direction.
     */
    public Pair<LinkID, ViewLink> getFirstViewLinkThatIsACollection(Set<LinkID> modelLinks, EntityID source, EntityID target) throws GraphStoreException{
        for(LinkID linkID : modelLinks){
            final LinkID viewLinkID = getViewLink(linkID);
            if(viewLinkID != null){
                final ViewLink viewLink = _viewLinks.get(viewLinkID);
                final LinkEntityIDs entities =  viewLink.getEntities();
                // Direction matters: a collection link from target to source does not match, so
                // the next model link is tried.
                if(viewLink.isCollection() && entities.getSourceID().equals(source) && entities.getTargetID().equals(target)){
                    return new Pair<>(viewLinkID, viewLink);
                }
            }
        }
        return null;
    }
    
    /**
     * Linear scan over all view links. It returns the first link from entityID1 to entityID2, or
     * null if there is none.
     */
    LinkID getLinkBetween(EntityID entityID1, EntityID entityID2) {
        // When several view links join the same pair in this direction, which one is returned
        // depends on unspecified HashMap order.
        for (Entry<LinkID, ViewLink> entry : _viewLinks.entrySet()) {
            final LinkID linkID = entry.getKey();
            final ViewLink viewLink = entry.getValue();
            final LinkEntityIDs entities = viewLink.getEntities();
            if (entities.getSourceID().equals(entityID1) && entities.getTargetID().equals(entityID2)) {
                return linkID;
            }
        }
        return null;
    }

    @Override
    public EntityID getViewEntity(EntityID modelEntityID) throws GraphStoreException {
        if(modelEntityID == null){
            throw new IllegalArgumentException("EntityID argument is null");
        }
        // Looks up the helper map only, so the result reflects the last rebuild and is null for
        // IDs with no mapping, such as a collection's own ID.
        return _modelEntityToViewEntity.get(modelEntityID);
    }
    
    public Pair<EntityID, ViewEntity> getViewEntityPair(EntityID modelEntityID) throws GraphStoreException{
        if(modelEntityID == null){
            throw new IllegalArgumentException("EntityID argument is null");
        }
        EntityID viewEntityID = getViewEntity(modelEntityID);
        // The entity is read from the live view map, so a mapping left over from an old view can
        // yield a pair with a null value.
        return viewEntityID != null ? new Pair<>(viewEntityID, _viewEntities.get(viewEntityID)) : null;
    }
    
    public Set<EntityID> getViewEntitiesWithNoLinksUnmodifiable(){
        // Read-only wrapper over the live set, so it tracks later edits but only changes content
        // when the set is rebuilt or edited by package code.
        return Collections.unmodifiableSet(_viewEntitiesWithoutLinks);
    }
    
    Map<EntityID, ViewEntity> getViewEntitiesWithNoLinksMap(){
        // A fresh map is built on each call, and an ID no longer in _viewEntities maps to null.
        Map<EntityID, ViewEntity> result = new HashMap<>();
        for(EntityID id : _viewEntitiesWithoutLinks){
            result.put(id, _viewEntities.get(id));
        }
        return result;
    }

    @Override
    public LinkID getViewLink(LinkID modelLinkID) throws GraphStoreException {
        if(modelLinkID == null){
            throw new IllegalArgumentException("LinkID argument is null");
        }
        // Same lookup rule as getViewEntity: the helper map decides, and a collection link's own
        // ID is unmapped.
        return _modelLinkToViewLink.get(modelLinkID);
    }
    
    Pair<LinkID, ViewLink> getViewLinkPair(LinkID modelLinkID) throws GraphStoreException{
        if(modelLinkID == null){
            throw new IllegalArgumentException("LinkID argument is null");
        }
        LinkID viewLinkID = getViewLink(modelLinkID);
        // Same as getViewEntityPair, with the link taken from the live view map.
        return viewLinkID != null ? new Pair<>(viewLinkID, _viewLinks.get(viewLinkID)) : null;
    }
    
    public boolean isModelAndViewEntity(EntityID entityID) throws GraphStoreException{
        if(entityID == null){
            throw new IllegalArgumentException("EntityID argument is null");
        }
        ViewEntity viewEntity = _viewEntities.get(entityID);
        // True only for an entity that exists in the view and is not a collection, meaning it is
        // shown under its own model ID.
        return (viewEntity == null) ? false : !viewEntity.isCollection();
    }
    
    public boolean isModelEntity(EntityID entityID) throws GraphStoreException{
        if(entityID == null){
            throw new IllegalArgumentException("EntityID argument is null");
        }
        final ViewEntity viewEntity = _viewEntities.get(entityID);
        if(viewEntity != null){
            // For collection C {A, B} and plain D, this returns false for C, true for D, and true
            // for A through the branch below.
            return !viewEntity.isCollection();
        }else{
            // An ID that is absent from the view still counts as a model entity if it has been
            // collected into some view entity.
            return getViewEntity(entityID) != null;
        }
    }
    
    public boolean isViewEntity(EntityID entityID) throws GraphStoreException{
        if(entityID == null){
            throw new IllegalArgumentException("EntityID argument is null");
        }
        // Same test as exists(EntityID), but with a null check.
        return _viewEntities.containsKey(entityID);
    }
    
    public boolean isOnlyViewEntity(EntityID entityID) throws GraphStoreException{
        if(entityID == null){
            throw new IllegalArgumentException("EntityID argument is null");
        }
        // Only collections exist in the view without a model counterpart, so this is the
        // collection test.
        return isCollectionEntity(entityID);
    }
    
    public boolean isOnlyModelEntity(EntityID entityID) throws GraphStoreException{
        if(entityID == null){
            throw new IllegalArgumentException("EntityID argument is null");
        }
        // True for any ID that is not a view key, including IDs that belong to no model entity at
        // all.
        return !isViewEntity(entityID);
    }
    
    public boolean isModelAndViewLink(LinkID linkID) throws GraphStoreException{
        if(linkID == null){
            throw new IllegalArgumentException("LinkID argument is null");
        }
        ViewLink viewLink = _viewLinks.get(linkID);
        return (viewLink == null) ? false : !viewLink.isCollection();
    }
    
    public boolean isModelLink(LinkID linkID) throws GraphStoreException{
        if(linkID == null){
            throw new IllegalArgumentException("LinkID argument is null");
        }
        final ViewLink viewLink = _viewLinks.get(linkID);
        if(viewLink != null){
            // Same branching as isModelEntity: plain view links are model links, collections are
            // not, and absent IDs count if the helper map holds them.
            return !viewLink.isCollection();
        }else{
            return getViewLink(linkID) != null;
        }
    }
    
    public boolean isViewLink(LinkID linkID) throws GraphStoreException{
        if(linkID == null){
            throw new IllegalArgumentException("LinkID argument is null");
        }
        // Same test as exists(LinkID), but with a null check.
        return _viewLinks.containsKey(linkID);
    }
    
    public boolean isOnlyViewLink(LinkID linkID) throws GraphStoreException{
        if(linkID == null){
            throw new IllegalArgumentException("LinkID argument is null");
        }
        // As for entities, only a collection link exists in the view alone.
        return isCollectionLink(linkID);
    }
    
    public boolean isOnlyModelLink(LinkID linkID) throws GraphStoreException{
        if(linkID == null){
            throw new IllegalArgumentException("LinkID argument is null");
        }
        // As with entities, this is true for any ID that is not a view link, whether or not such a
        // model link exists.
        return !isViewLink(linkID);
    }

    @Override
    public GraphLayoutMods update(GraphLayoutMods changes) throws GraphStoreException {
        // Layout changes are handed to UpdateLayout, which got this instance at construction, and
        // its result is returned unchanged.
        return _updateLayout.update(changes);
    }

    @Override
    public GraphStructureMods update(GraphStructureMods structureChanges, GraphDataMods dataChanges) throws GraphStoreException {
        // Structure and data changes go to UpdateView, which edits the live view maps through the
        // package getters and returns the resulting view changes.
        return _updateView.update(structureChanges, dataChanges);
    }

    @Override
    public GraphStructureMods recollectAll() throws GraphStoreException {
        // Regrouping the whole view is left to UpdateView, which returns the view changes it
        // makes.
        return _updateView.recollectAll();
    }
}
