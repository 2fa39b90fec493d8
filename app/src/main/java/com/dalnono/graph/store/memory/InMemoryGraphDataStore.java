/*
 * Holds a graph's entities and links in an InMemoryPartStore keyed by their IDs, and acts as its
 * own reader and writer. Reads go straight to the part store and ignore any part-level query.
 * Writes run inside beginUpdate/endUpdate pairs, so the nested calls made by the bulk methods fall
 * under the outer update. Only the update methods record changes into a lazily created
 * GraphDataMods, and fireEvent hands that pending set to listeners as one read-only "partsChanged"
 * event. Entity matching checks for an equal ID first and then scans for the first stored part the
 * matching rule accepts.
 */
package com.dalnono.graph.store.memory;

import com.dalnono.graph.store.memory.parts.InMemoryPartStore;
import com.dalnono.graph.store.memory.parts.PartStore;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.store.AbstractBatchUpdatable;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.data.SearchOptions;
import com.dalnono.elnero.graph.store.data.sort.SortField;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinkDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.matching.MatchingRule;
import com.dalnono.elnero.matching.MatchingRuleFactory;
import com.dalnono.elnero.matching.api.MatchingRuleDescriptor;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * An in-memory implementation of the graph data store.
 */
public class InMemoryGraphDataStore extends AbstractBatchUpdatable<Boolean>
        implements GraphDataStore, GraphDataStoreReader, GraphDataStoreWriter {

    /**
     * The graph this store belongs to; putEntity and putLink stamp it onto each part they write.
     */
    private final GraphID _id;
    private final PartStore _partStore;
    /**
     * Both registries are looked up by graph ID in the constructor, which throws rather than leave
     * either one null. The entity registry is passed to every matching-rule comparison.
     */
    private final EntityRegistry _entityRegistry;
    private final LinkRegistry _linkRegistry;
    
    /**
     * The part store is created before the registry checks, so an unknown ID fails with
     * IllegalArgumentException after that allocation and no instance is returned.
     */
    public InMemoryGraphDataStore(GraphID id) {
        _id = id;
        _partStore = new InMemoryPartStore(_id);
        _entityRegistry = EntityRegistry.forGraphID(id);
        if(_entityRegistry == null){
            throw new IllegalArgumentException("Entity registry not found for graph id: " + id);
        }
        _linkRegistry = LinkRegistry.forGraphID(id);
        if(_linkRegistry== null){
            throw new IllegalArgumentException("Link registry not found for graph id: " + id);
        }
    }
    
    @Override
    public GraphDataStoreReader getDataStoreReader() {
        return this;
    }

    public GraphDataStoreWriter getDataStoreWriter() {
        return this;
    }

    @Override
    public int getEntityCount() throws GraphStoreException {
        return _partStore.getEntities().size();
    }

    @Override
    public int getLinkCount() throws GraphStoreException {
        return _partStore.getLinks().size();
    }

    @Override
    public Set<EntityID> getEntityIDs() throws GraphStoreException {
        // A read-only wrapper around the key set the part store returns, so callers cannot remove
        // IDs through it.
        return Collections.unmodifiableSet(_partStore.getEntities().keySet());
    }

    @Override
    public Set<LinkID> getLinkIDs() throws GraphStoreException {
        return Collections.unmodifiableSet(_partStore.getLinks().keySet());
    }

    /**
     * A null query yields an immutable empty map, and an all-IDs query returns the part store's
     * own map unwrapped. Otherwise each requested ID is fetched one at a time into a new map. An
     * ID with no stored entity is still put, holding whatever getEntity gives for it.
     */
    public Map<EntityID, ElneroEntity> getEntities(EntitiesDataQuery query) {
        Map<EntityID, ElneroEntity> entities;
        if (query == null) {
            entities = Collections.emptyMap();
        }
        else {
            if(query.isAllIDs()){
                entities = _partStore.getEntities();
            }
            else {
                Set<EntityID> ids = query.getIDs();
                entities = new HashMap<EntityID, ElneroEntity>(ids.size());
                for (EntityID id : ids) {
                    ElneroEntity entity = getEntity(id, query.getPartDataQuery());
                    entities.put(id, entity);
                }
           }
        }
        return entities;
    }

    /**
     * The query is not consulted and the whole stored entity is returned, so part-level filtering
     * has no effect here.
     */
    public ElneroEntity getEntity(EntityID id, EntityDataQuery query) {
        return _partStore.getEntity(id);
    }

    @Override
    public ElneroEntity getEntity(EntityID id) {
        return getEntity(id, null);
    }

    public Map<EntityID, String> getEntityTypes(Collection<EntityID> ids) {
        Map<EntityID, String> types = new HashMap<EntityID, String>();
        for (EntityID id : ids) {
            types.put(id, getEntityType(id));
        }
        return types;
    }

    /**
     * Unlike getEntityTypes(Collection), the result is a set, so duplicate types collapse: three
     * IDs of types A, A and B give two strings.
     */
    public Set<String> getEntityTypesOnly(Collection<EntityID> ids) throws GraphStoreException {
        Set<String> types = new HashSet<String>();
        for (EntityID id : ids) {
            types.add(getEntityType(id));
        }
        return types;
    }

    public String getEntityType(EntityID id) {
        // Dereferences the stored entity directly, so the ID is expected to be present in the
        // store.
        return _partStore.getEntity(id).getTypeName();
    }
    
    /**
     * Scans every stored entity, so the cost grows with the whole store.
     */
    public Set<String> getEntityTypes() {
        Set<String> types = new HashSet<String>();
        for (Map.Entry<EntityID, ElneroEntity> entry : _partStore.getEntities().entrySet()) {
            ElneroEntity entity = entry.getValue();
            String type = entity.getTypeName();
            types.add(type);
        }
        return types;
    }

    /**
     * Follows the same rules as getEntities: a null query gives an empty map, an all-IDs query
     * returns the part store's map as is, and otherwise a new map is filled one ID at a time.
     */
    public Map<LinkID, ElneroLink> getLinks(LinksDataQuery query) {
        Map<LinkID, ElneroLink> links;
        if (query == null) {
            links = Collections.emptyMap();
        }
        else {
            if(query.isAllIDs()){
                links = _partStore.getLinks();
            }
            else {
                Set<LinkID> ids = query.getIDs();
                links = new HashMap<LinkID, ElneroLink>(ids.size());
                for (LinkID id : ids) {
                    ElneroLink link = getLink(id, query.getPartDataQuery());
                    links.put(id, link);
                }
            }
        }
        return links;
    }

    /**
     * The link query is ignored and the full stored link is returned.
     */
    public ElneroLink getLink(LinkID id, LinkDataQuery query) {
        return _partStore.getLink(id);
    }

    @Override
    public ElneroLink getLink(LinkID id) {
        return getLink(id, null);
    }

    public void putEntities(Collection<ElneroEntity> entities) throws GraphStoreException {
        // The outer update brackets the whole loop, so each nested putEntity runs inside it.
        beginUpdate();
        try{
            for (ElneroEntity entity : entities) {
                putEntity(entity);
            }
        }
        finally{
            endUpdate();
        }
    }

    public void putEntity(ElneroEntity entity) {
        beginUpdate();
        try{
            EntityID id = entity.getID();
            // Any entity already stored under the same ID is removed first, so the put replaces it
            // rather than sitting beside it.
            if (_partStore.getEntity(id) != null) {
                removeEntity(id);
            }

            _partStore.putEntity(id, entity);
            partAdded(id, entity);
        }
        finally{
            endUpdate();
        }
    }

    public void putLinks(Collection<ElneroLink> links) throws GraphStoreException {
        beginUpdate();
        try{
            for (ElneroLink link : links) {
                putLink(link);
            }
        }
        finally{
            endUpdate();
        }
    }

    public void putLink(ElneroLink link) {
        beginUpdate();
        try{
            LinkID id = link.getID();
            if (_partStore.getLink(id) != null) {
                removeLink(id);
            }

            _partStore.putLink(id, link);
            partAdded(id, link);
        }
        finally{
            endUpdate();
        }
    }

    /**
     * Changes the passed part in place by setting its graph ID to this store's.
     */
    private <ID extends Guid, Part extends ElneroPart> void partAdded(ID id, Part part) {
        part.setGraphID(_id);
    }

    public void removeEntities(Collection<EntityID> entities) throws GraphStoreException {
        beginUpdate();
        try{
            for (EntityID entity : entities) {
                removeEntity(entity);
            }
        }
        finally{
            endUpdate();
        }
    }

    @Override
    public void removeEntity(EntityID id) {
        beginUpdate();
        try{
            _partStore.removeEntity(id);
        }
        finally{
            endUpdate();
        }
    }

    public void removeLinks(Collection<LinkID> links) throws GraphStoreException {
        beginUpdate();
        try{
            for (LinkID link : links) {
                removeLink(link);
            }
        }
        finally{
            endUpdate();
        }
    }

    public void removeLink(LinkID id) {
        beginUpdate();
        try{
            _partStore.removeLink(id);
        }
        finally{
            endUpdate();
        }
    }

    public void updateEntities(Collection<ElneroEntity> entities) throws GraphStoreException {
        beginUpdate();
        try{
            for (ElneroEntity entity : entities) {
                replaceEntity(entity);
            }
        }
        finally{
            endUpdate();
        }
    }

    /**
     * Sends a single entity through updateEntities, so it follows the same replace-and-record
     * path.
     */
    public void updateEntity(ElneroEntity entity) throws GraphStoreException {
        updateEntities(Collections.singleton(entity));
    }

    /**
     * Removes the entity, puts it back, and records it in entitiesUpdated. This is the only place
     * entity changes enter the event mods. On their own, putEntity and removeEntity leave nothing
     * for fireEvent to send.
     */
    private void replaceEntity(ElneroEntity entity) {
        beginUpdate();
        try{
            EntityID entityID = entity.getID();
            removeEntity(entityID);
            putEntity(entity);
            getEventMods().getEntitiesUpdated().put(entityID, entity);
        }
        finally{
            endUpdate();
        }
    }

    public void updateLinks(Collection<ElneroLink> links) throws GraphStoreException {
        beginUpdate();
        try{
            for (ElneroLink link : links) {
                replaceLink(link);
            }
        }
        finally{
            endUpdate();
        }
    }

    public void updateLink(ElneroLink link) throws GraphStoreException {
        updateLinks(Collections.singleton(link));
    }

    /**
     * The link counterpart of replaceEntity: remove, put, then record under linksUpdated, keyed by
     * link ID. A later update of the same link in one batch is put under the same key.
     */
    private void replaceLink(ElneroLink link) {
        beginUpdate();
        try{
            LinkID linkID = link.getID();
            removeLink(linkID);
            putLink(link);
            getEventMods().getLinksUpdated().put(linkID, link);
        }
        finally{
            endUpdate();
        }
    }

    /**
     * Builds one rule from the descriptor and looks up each source entity. Sources with no match
     * are left out, so the result can be smaller than the input. For example, take source X, whose
     * ID is already stored, and source Y, which has no ID match and no stored entity the rule
     * scores 1. The result then holds only X, mapped to its own ID.
     */
    public Map<ElneroEntity, EntityID> getEntityMatches(Collection<ElneroEntity> entities, MatchingRuleDescriptor ruleDescriptor) throws GraphStoreException {
        MatchingRule rule = MatchingRuleFactory.createFrom(ruleDescriptor);
        Map<ElneroEntity, EntityID> entityMatches = new HashMap<ElneroEntity, EntityID>();
        for (ElneroEntity srcEntity : entities) {
            ElneroEntity destEntity = findEntity(rule, srcEntity);
            if (destEntity != null) {
                entityMatches.put(srcEntity, destEntity.getID());
            }
        }
        return entityMatches;
    }


    public Collection<EntityID> getFilteredEntities(String filterText, Collection<EntityID> ids) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<EntityID> getSortedEntities(Collection<EntityID> ids, SortField... sortFields) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Collection<LinkID> getFilteredLinks(String filterText, Collection<LinkID> ids) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public List<LinkID> getSortedLinks(SortField sortField, Collection<LinkID> ids) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    private ElneroEntity findEntity(MatchingRule rule, ElneroEntity srcEntity) {
        // An entity already stored under the same ID wins without consulting the rule.
        ElneroEntity destEntitySameID = _partStore.getEntity(srcEntity.getID());
        if (destEntitySameID != null) {
            return destEntitySameID;
        }

        // Otherwise the first stored entity the rule accepts is returned. When several would
        // match, which one comes first depends on the iteration order of the part store's map.
        for (Map.Entry<EntityID, ElneroEntity> entry : _partStore.getEntities().entrySet()) {
            ElneroEntity destEntity = entry.getValue();
            if (isMatch(destEntity, srcEntity, rule)) {
                return destEntity;
            }
        }
        return null;
    }

    /**
     * Only a result of exactly 1 counts as a match, and any other value returns false. With a null
     * rule, only the same-ID check in findEntity can produce a match.
     */
    private boolean isMatch(ElneroPart part1, ElneroPart part2, MatchingRule rule) {
        if (rule != null) {
            int result = rule.getMatch(_entityRegistry, part1, part2);
            if (result == 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * Listeners registered here receive the partsChanged events that fireEvent sends.
     */
    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);
    /**
     * Pending changes for the next event. It stays null until getEventMods first creates it and is
     * reset to null each time an event is fired.
     */
    private GraphDataMods _eventMods;

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * Detaches the pending mods before firing, so any updates a listener makes start a new set
     * instead of changing the one being delivered. makeReadOnly then freezes that set. The old
     * value is null, so PropertyChangeSupport does not see old and new as equal and the event goes
     * out.
     */
    protected void fireEvent() {
        if(_eventMods != null && !_eventMods.isEmpty()){
            GraphDataMods eventMods = _eventMods;
            _eventMods = null;
            if(!eventMods.isEmpty()){
                eventMods.makeReadOnly();
                _changeSupport.firePropertyChange("partsChanged", null, eventMods);
            }
        }
    }

    /**
     * Creates the mods lazily, so a store that is never updated never allocates one.
     */
    private GraphDataMods getEventMods() {
        if(_eventMods == null){
            _eventMods = new GraphDataMods();
        }
        return _eventMods;
    }

    public Set<EntityID> searchEntities(SearchOptions options) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    public Set<LinkID> searchLinks(SearchOptions options) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void convertAttachmentIDsToPaths(Map<Integer, String> idToPaths) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public void convertAttachmentPathsToIDs(Map<Integer, String> idToPaths) throws GraphStoreException {
        throw new UnsupportedOperationException("Not supported yet.");
    }
}
