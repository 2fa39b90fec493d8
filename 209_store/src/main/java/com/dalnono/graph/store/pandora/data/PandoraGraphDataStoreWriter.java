/*
 * Persists graph entities and links into a Pandora store and keeps per-graph caches in step with
 * it. Each put, update or remove call serializes or deletes the part in the entity or link store,
 * then refreshes the entity cache, the type cache and the skeleton providers as that operation
 * requires. Every operation is wrapped in beginUpdate and endUpdate, and batch methods nest the
 * single-item methods inside their own bracket. Only the replace paths record changes in a pending
 * GraphDataMods, which fireEvent publishes as one read-only "partsChanged" event and then clears.
 * The caches live in GraphUserData, so they are shared with other code that looks them up for the
 * same graph ID.
 */
package com.dalnono.graph.store.pandora.data;

import com.dalnono.graph.store.pandora.parts.PandoraPartsWriter;
import com.dalnono.graph.store.props.CachedPropertiesUtil;
import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.entity.api.EntityRegistry;
import com.dalnono.elnero.entity.api.LinkRegistry;
import com.dalnono.elnero.graph.GraphUserData;
import com.dalnono.elnero.graph.cache.FifoCache;
import com.dalnono.elnero.graph.cache.skeletons.SkeletonProviders;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphDataStoreWriter;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.serializers.map.PartMapWriter;
import com.velnoren.pandora.Artifact;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraQuery;
import com.velnoren.pandora.PandoraQueryResult;

import java.beans.PropertyChangeSupport;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PandoraGraphDataStoreWriter extends PandoraPartsWriter implements GraphDataStoreWriter {
    private static final Logger LOG = Logger.getLogger(PandoraGraphDataStoreWriter.class.getName());
    
    /**
     * Shared converter used both to turn parts into maps and to rewrite attachment references on
     * stored artifacts.
     */
    private final PartMapWriter _mapWriter = new PartMapWriter();
    private final EntityRegistry _entityRegistry;
    private final LinkRegistry _linkRegistry;
    /**
     * Used only to find entity artifacts flagged with attachments for the two conversion methods.
     */
    private final PandoraGraphDataStoreReader _reader;
    /**
     * Changes gathered by replaceEntity and replaceLink until fireEvent publishes them; null while
     * nothing is pending, and created on demand by getEventMods.
     */
    private GraphDataMods _eventMods;

    public PandoraGraphDataStoreWriter(GraphID id, PandoraGraphDataStoreReader reader, PropertyChangeSupport changeSupport) {
        super(id, changeSupport);
        _reader = reader;

        // Construction fails at once if either registry is missing, since every put and replace
        // needs one to refresh cached properties.
        _entityRegistry = EntityRegistry.forGraphID(id);
        if(_entityRegistry == null){
            throw new IllegalArgumentException("Entity registry not found for graph id: " + id);
        }
        _linkRegistry = LinkRegistry.forGraphID(id);
        if(_linkRegistry == null){
            throw new IllegalArgumentException("Link registry not found for graph id: " + id);
        }
    }

    /**
     * One update bracket surrounds the whole batch while each putEntity opens its own nested
     * bracket; an exception from any entity stops the loop, and entities already written stay
     * stored.
     */
    public synchronized void putEntities(Collection<ElneroEntity> entities) throws GraphStoreException {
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

    public synchronized void putEntity(ElneroEntity entity) throws GraphStoreException {
        beginUpdate();
        
        try {
                // Runs before toMap so that the serialized map reflects the entity after its
                // cached properties have been refreshed.
                CachedPropertiesUtil.updateCachedProperties(_entityRegistry, entity);
                Map<String, Object> map = toMap(entity, false);
                
                EntityID entityID = entity.getID();
                long id = entityID.getValue();
                // Stored under the numeric value of the entity ID, the same key that removeEntity
                // and replaceEntity use.
                getEntityStore().add(id, map);
            
                getEntityCache().put(entityID, entity);

                SkeletonProviders.entitiesForGraph(getGraphID()).putSkeleton(entity);

                // The type cache is only looked up here, never created; types are added only to an
                // initialized cache, and an absent or uninitialized one is left untouched.
                EntityTypeCache typeCache = getTypeCache();
                //typeCache may be null here
                boolean typesInitialized = typeCache != null && typeCache.isInitialized();
                if(typesInitialized){
                    String typeName = entity.getTypeName();
                    LOG.log(Level.FINE, "Add entity {0} {1}", new Object[]{entityID, typeName});
                    typeCache.putType(entityID, typeName);
                }
        } catch (Exception ex) {
            throw new GraphStoreException("Could not save entity with id " + entity.getID(), ex);
        }
        finally{
            endUpdate();
        }
    }

    public void putLinks(Collection<ElneroLink> links) throws GraphStoreException {
        beginUpdate();
        try {
            for (ElneroLink link : links) {
                putLink(link);
            }
        } finally {
            endUpdate();
        }
    }

    /**
     * Same steps as putEntity but for links: no entity cache or type cache is involved, only the
     * link store and the link skeleton provider.
     */
    public void putLink(ElneroLink link) throws GraphStoreException {
        beginUpdate();
        try {
            CachedPropertiesUtil.updateCachedProperties(_linkRegistry, link);
            Map<String, Object> map = toMap(link, false);
            LOG.log(Level.FINE, "Add link {0}", link.getID());
            getLinkStore().add(link.getID().getValue(), map);

            SkeletonProviders.linksForGraph(getGraphID()).putSkeleton(link);
        } catch (Exception ex) {
            throw new GraphStoreException("Could not save link with id " + link.getID(), ex);
        } finally {
            endUpdate();
        }
    }

    public void removeEntities(Collection<EntityID> entities) throws GraphStoreException {
        beginUpdate();
        try {
            for (EntityID entity : entities) {
                    removeEntity(entity);
            }
        } finally {
            endUpdate();
        }
    }

    /**
     * Drops the entity from the cache, the store and, when initialized, the type cache; the
     * skeleton provider entry written by putEntity is not removed here.
     */
    @Override
    public void removeEntity(EntityID id) throws GraphStoreException {
        beginUpdate();
        try {
                LOG.log(Level.FINE, "Remove entity {0}", id);
                
                getEntityCache().remove(id);
                getEntityStore().remove(id.getValue());
                EntityTypeCache typeCache = getTypeCache();
                if(typeCache != null && typeCache.isInitialized()){
                    typeCache.removeType(id);
                }
        } catch (Exception ex) {
            throw new GraphStoreException("Could not remove entity with id " + id, ex);
        } finally {
            endUpdate();
        }
    }

    public void removeLinks(Collection<LinkID> links) throws GraphStoreException {
        beginUpdate();
        try {
            for (LinkID link : links) {
                removeLink(link);
            }
        } finally {
            endUpdate();
        }
    }

    /**
     * Only the stored record is deleted; removal records nothing in the pending event
     * modifications.
     */
    public void removeLink(LinkID id) throws GraphStoreException {
        beginUpdate();
        try {
                LOG.log(Level.FINE, "Remove link {0}", id);                
                getLinkStore().remove(id.getValue());
        } catch (Exception ex) {
            throw new GraphStoreException("Could not remove link with id " + id, ex);
        } finally {
            endUpdate();
        }
    }

    /**
     * Wraps every replaceEntity call in one outer update bracket; the first failing entity stops
     * the loop.
     */
    public void updateEntities(Collection<ElneroEntity> entities) throws GraphStoreException {
        beginUpdate();
        try {
            for (ElneroEntity entity : entities) {
                replaceEntity(entity);
            }
        } finally {
            endUpdate();
        }
    }

    /**
     * A single entity goes through the batch path, so it is recorded as an update like any batch
     * member.
     */
    public void updateEntity(ElneroEntity entity) throws GraphStoreException {
        updateEntities(Collections.singleton(entity));
    }
    
    private void replaceEntity(ElneroEntity entity) throws GraphStoreException {
        beginUpdate();
        try {
            CachedPropertiesUtil.updateCachedProperties(_entityRegistry, entity);
            Map<String, Object> map = toMap(entity, false);
            
            EntityID entityID = entity.getID();
            long id = entityID.getValue();
            
            LOG.log(Level.FINE, "Update entity {0}", entityID);            
            // The old record is deleted before the new map is added under the same key, and the
            // cache entry is likewise removed and put again.
            getEntityStore().remove(id);
            getEntityStore().add(id, map);
            
            FifoCache<EntityID, ElneroEntity> entityCache = getEntityCache();
            entityCache.remove(entityID);
            entityCache.put(entityID, entity);
            
            EntityTypeCache typeCache = getTypeCache();
            if(typeCache != null && typeCache.isInitialized()){
                typeCache.putType(entityID, entity.getTypeName());
            }
            
            // Only replacements are recorded for the event; puts and removals change storage
            // without adding to the pending modifications.
            getEventMods().getEntitiesUpdated().put(entityID, entity);
        } catch (Exception ex) {
            throw new GraphStoreException("Could not save entity with id " + entity.getID(), ex);
        } finally {
            endUpdate();
        }
    }

    public void updateLinks(Collection<ElneroLink> links) throws GraphStoreException {
        beginUpdate();
        try {
            for (ElneroLink link : links) {
                replaceLink(link);
            }
        } finally {
            endUpdate();
        }
    }

    public void updateLink(ElneroLink link) throws GraphStoreException {
        updateLinks(Collections.singleton(link));
    }
    
    private void replaceLink(ElneroLink link) throws GraphStoreException {
        beginUpdate();
        // The ID is read before the try block so the error message can use it.
        LinkID linkID = link.getID();
        try {
            CachedPropertiesUtil.updateCachedProperties(_linkRegistry, link);
            Map<String, Object> map = toMap(link, false);
            
            LOG.log(Level.FINE, "Update link {0}", linkID);
            
            getLinkStore().remove(linkID.getValue());                
            getLinkStore().add(linkID.getValue(), map);
            
            getEventMods().getLinksUpdated().put(linkID, link);
        } catch (Exception ex) {
            throw new GraphStoreException("Could not save link with id " + linkID, ex);
        } finally {
            endUpdate();
        }
    }

    /**
     * The field is cleared before listeners are notified, so changes made while a listener runs
     * start a fresh GraphDataMods instead of altering the one being delivered; it is also made
     * read-only before delivery.
     */
    protected void fireEvent() {
        if(_eventMods != null && !_eventMods.isEmpty()){
            GraphDataMods eventMods = _eventMods;
            _eventMods = null;
            if(!eventMods.isEmpty()){
                LOG.log(Level.FINE, "Fire events: {0}", eventMods);
                    
                eventMods.makeReadOnly();
                getChangeSupport().firePropertyChange("partsChanged", null, eventMods);
            }
        }
    }
    
    private GraphDataMods getEventMods(){
        if(_eventMods == null){
            _eventMods = new GraphDataMods();
        }
        return _eventMods;
    }

    /**
     * Every caller passes false for addDefaults; the map is passed through escapeDots before
     * storing, and the escaped result is logged at FINER.
     */
    private Map<String, Object> toMap(ElneroPart part, boolean addDefaults) {
        Map<String, Object> map = _mapWriter.toMap(part, addDefaults);
        map = _mapWriter.escapeDots(map);
        LOG.log(Level.FINER, "Escaped map:\n{0}", map);
        return map;
    }

    private FifoCache<EntityID, ElneroEntity> getEntityCache() {
        DataCache cache = getDataCache();
        return cache.getEntityCache();
    }
    
    /**
     * Looks up the per-graph DataCache by its class name and creates and registers one on first
     * use, so later calls for the same graph return that same instance.
     */
    public DataCache getDataCache(){
        GraphUserData gud = GraphUserData.forGraph(getGraphID());
        String key = DataCache.class.getName();
        DataCache cache = (DataCache) gud.get(key);
        if(cache == null){
            cache = new DataCache();
            gud.put(key, cache);
        }
        
        return cache;
    }

    /**
     * Unlike getDataCache this never creates the cache, so it can return null and every caller
     * checks for that.
     */
    private EntityTypeCache getTypeCache() throws GraphStoreException {
        GraphUserData gud = GraphUserData.forGraph(getGraphID());
        String key = EntityTypeCache.class.getName();
        return (EntityTypeCache) gud.get(key);
    }
    
    /**
     * Rewrites attachment references in each entity artifact flagged hasAttachments. All matches
     * are converted and removed in a first pass and re-added only in a second pass, so the query
     * result is iterated twice. Only PandoraException is wrapped; other exceptions propagate
     * unchanged.
     */
    @Override
    public void convertAttachmentIDsToPaths(Map<Integer, String> idToPaths) throws GraphStoreException {
        try {
            PandoraQueryResult result = getArtifactsWithAttachments();
            for(Artifact artifact : result){
                _mapWriter.convertAttachmentIDsToPaths(artifact, idToPaths);
                getEntityStore().remove(artifact.getKey());
            }
            for(Artifact artifact : result){
                getEntityStore().add(artifact.getKey(), artifact);
            }
        } catch (PandoraException ex) {
            throw new GraphStoreException(ex);
        }
    }

    /**
     * Reverse of convertAttachmentIDsToPaths, with the same query and the same two passes of
     * remove then add, driven by the same ID-to-path map.
     */
    @Override
    public void convertAttachmentPathsToIDs(Map<Integer, String> idToPaths) throws GraphStoreException {
        try {
            PandoraQueryResult result = getArtifactsWithAttachments();
            for(Artifact artifact : result){
                _mapWriter.convertAttachmentPathsToIDs(artifact, idToPaths);
                getEntityStore().remove(artifact.getKey());
            }
            for(Artifact artifact : result){
                getEntityStore().add(artifact.getKey(), artifact);
            }
        } catch (PandoraException ex) {
            throw new GraphStoreException(ex);
        }
    }

    private PandoraQueryResult getArtifactsWithAttachments() throws PandoraException {
        // Matches entity artifacts whose hasAttachments field contains true; the list returned is
        // the result both conversion methods iterate.
        PandoraQuery query = _reader.getEntitySearch().query()
                                    .filterContains("hasAttachments", new Boolean[]{true});
        return query.list();
    }
}
