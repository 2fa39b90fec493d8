/*
 * Serves cached skeleton copies of entities for one graph. It checks its cache first and otherwise
 * reads from the graph's data store with a fixed section query. Entities that carry overlay
 * descriptors get a second read for just those properties, and the values are copied onto the
 * skeleton before it is cached. A data-store listener evicts entities reported as updated, and a
 * lifecycle listener detaches that listener when the graph closes. Callers can also seed the cache
 * from an entity they already hold.
 */
package com.dalnono.elnero.graph.cache.skeletons;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.OverlayDescriptor;
import com.dalnono.elnero.core.OverlayDescriptorSet;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntitySectionsQuery;
import com.dalnono.elnero.typing.Evaluator;
import com.dalnono.elnero.typing.PropertyDescriptor;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.stream.Collectors;

public class EntitySkeletonProvider {
    private static final Logger LOG = Logger.getLogger(EntitySkeletonProvider.class.getName());

    private final GraphID _graphID;
    private final GraphDataStoreReader _reader;
    private final EntitySkeletonCache _cache;
    private final GraphDataStore _graphDataStore;
    /**
     * Built lazily by getEntitySkeletonQuery and reused for every read.
     */
    private EntityDataQuery _skeletonQuery;
    /**
     * Set to null when the graph closes, after the listener has been removed from the store.
     */
    private PropertyChangeListener _dataStoreListener;

    /**
     * Takes its collaborators directly and registers no listeners, so this instance's cache is not
     * evicted on data-store changes.
     */
    EntitySkeletonProvider(GraphID graphID, GraphDataStoreReader reader, EntitySkeletonCache cache, GraphDataStore graphDataStore){
        _graphID = graphID;
        _reader = reader;
        _cache = cache;
        _graphDataStore = graphDataStore;
    }

    /**
     * Any GraphStoreException from the store lookups is thrown before any listener is registered.
     */
    public EntitySkeletonProvider(GraphID graphID) throws GraphStoreException {
        _graphID = graphID;

        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        _graphDataStore = graphStore.getGraphDataStore();
        _reader = _graphDataStore.getDataStoreReader();
        _cache = new EntitySkeletonCache();
        _dataStoreListener=new DataStoreListener();
        _graphDataStore.addPropertyChangeListener(_dataStoreListener);
        // This listener is held only by the lifecycle manager, and it removes itself on close.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new GraphCloseListener());
    }
  
    public ElneroEntity getEntitySkeleton(EntityID id) throws GraphStoreException {
        // A null from the cache is treated as a miss, so the entity is read again.
        ElneroEntity skeleton = _cache.get(id);
        if (skeleton != null) {
            return skeleton;
        }

        EntityDataQuery query = getEntitySkeletonQuery();

        skeleton = _reader.getEntity(id, query);

        // Overlay values are added before caching, so cached skeletons already carry them.
        queryAndDecorateOverlays(skeleton);

        _cache.put(id, skeleton);

        return skeleton;
    }
    
    /**
     * Batch form: cached IDs are served directly, and the rest are read in one query, decorated
     * one by one, cached and merged. For example, for {A, B, C} with A cached, the reader is asked
     * for {B, C}. If it returns only B, B is still cached, but an IllegalStateException names C.
     */
    public Map<EntityID, ElneroEntity> getEntitySkeletons(Set<EntityID> ids) throws GraphStoreException {
        LOG.log(Level.FINE, "IDs: {0}", ids);
        
        Map<EntityID, ElneroEntity> skeletons = new HashMap<>(ids.size());
        
        // Starts as a copy of all IDs and drops each one found in the cache.
        Set<EntityID> toGetFromReader = new HashSet<>(ids.size());
        toGetFromReader.addAll(ids);
        
        for (EntityID id : ids) {
            ElneroEntity skeleton = _cache.get(id);
            if (skeleton != null) {
                skeletons.put(id, skeleton);
                toGetFromReader.remove(id);
            }
        }
        
        
        if (!toGetFromReader.isEmpty()) {
            LOG.log(Level.FINE, "IDs: {0}", toGetFromReader);
            EntitiesDataQuery query = new EntitiesDataQuery();
            query.setIDs(toGetFromReader);
            query.setPartDataQuery(getEntitySkeletonQuery());
            Map<EntityID, ElneroEntity> elneroEntities = _reader.getEntities(query);
            LOG.log(Level.FINE, "Skeletons: {0}", elneroEntities);
            // Each returned entity that has overlays costs one more reader call.
            for (ElneroEntity skeleton : elneroEntities.values()) {
                // overlays
                queryAndDecorateOverlays(skeleton);
            }
            skeletons.putAll(elneroEntities);
            
            _cache.put(elneroEntities.values());
            
        }
        
        LOG.log(Level.FINE, "Skeletons: {0}\n\n", skeletons);

        if (ids.size() != skeletons.size()) {
            Set<EntityID> missing = new HashSet<>(ids);
            missing.removeAll(skeletons.keySet());
            throw new IllegalStateException("Skeletons not found for: " + missing);
        }

        return skeletons;
    }
    
    /**
     * Caches a clone instead of the given entity. The clone is cleared and its display information
     * dropped, then any overlay values are copied back from the original, so no extra read is
     * needed.
     */
    public void putSkeleton(final ElneroEntity entity) {
        ElneroEntity skeleton = entity.createClone();
        skeleton.clear();
        skeleton.setDisplayInformation(null);

        OverlayDescriptorSet overlays = entity.getOverlaySet();
        if (overlays != null && !overlays.isEmpty()) {
            setSkeletonOverlayData(skeleton, overlays, entity);
            _cache.put(skeleton.getID(), skeleton);
        }else{
            _cache.put(skeleton.getID(), skeleton);
        }
    }
    
    public void removeEntitySkeleton(final EntityID id) {
        _cache.remove(id);
    }

    /**
     * Asks the reader only for the overlay property names plus an empty sections query, then
     * copies the matching values onto the skeleton in place. Skeletons without overlays are left
     * as they are.
     */
    void queryAndDecorateOverlays(ElneroEntity skeleton) throws GraphStoreException {
        OverlayDescriptorSet overlays = skeleton.getOverlaySet();
        if (overlays != null && !overlays.isEmpty()) {
            Set<String> properties = overlays.stream().map(OverlayDescriptor::getPropertyName).collect(Collectors.toSet());
            EntityDataQuery query = new EntityDataQuery();
            query.setSections(new EntitySectionsQuery());
            query.setPropertyNames(properties);

            ElneroEntity overlaydEntity = _reader.getEntity(skeleton.getID(), query);
            setSkeletonOverlayData(skeleton, overlays, overlaydEntity);
        }
    }

    /**
     * Names containing "$property(" are treated as expressions; other names are looked up directly
     * in the data entity's properties. Unknown properties and null values are skipped, so the
     * skeleton keeps its own value for them.
     */
    void setSkeletonOverlayData(ElneroEntity skeleton, OverlayDescriptorSet overlays, ElneroEntity data) {
        for (OverlayDescriptor overlay : overlays) {
            String propertyName = overlay.getPropertyName();
            
            if(propertyName.contains("$property(")){
                setOverlayPropertyExpression(skeleton, propertyName, data);
            } else{
                PropertyDescriptor property = data.getProperties().get(propertyName);
                if (property == null) {
                    continue;
                }

                Object value = data.getValue(property);
                if (value == null) {
                    continue;
                }

                skeleton.setValue(property, value);
            }
        }
    }

    /**
     * Sets each property referenced in the expression separately; the expression itself is not
     * evaluated. For a match "$property(name)", which is 15 characters long, substring(10, 14)
     * yields "name".
     */
    void setOverlayPropertyExpression(ElneroEntity skeleton, String expression, ElneroEntity data) {
        
        Matcher matcher = Evaluator.PROPERTY_PATTERN.matcher(expression);
        while(matcher.find()) {
            String group = matcher.group();
            // strip the leading "$property(" and the trailing ")"
            String propertyName = group.substring(10, group.length() - 1);
            PropertyDescriptor property = data.getProperties().get(propertyName);
            if (property == null) {
                continue;
            }

            Object value = data.getValue(property);
            if (value == null) {
                continue;
            }

            skeleton.setValue(property, value);
        }
    }
    
    /**
     * Synchronized so that concurrent first calls build only one query. The query asks for the
     * type, the cached value, display and image fields, the attachment flag, bookmark, notes and
     * weight.
     */
    private synchronized EntityDataQuery getEntitySkeletonQuery() {
        if(_skeletonQuery == null){
            _skeletonQuery = new EntityDataQuery();
            
            EntitySectionsQuery sectionsQuery = new EntitySectionsQuery();
            sectionsQuery.setQueryType(true);
            sectionsQuery.setQueryCachedValueStr(true);
            sectionsQuery.setQueryCachedDisplayStr(true);
            sectionsQuery.setQueryCachedImageValue(true);
            sectionsQuery.setQueryCachedHasAttachments(true);
            sectionsQuery.setQueryBookmark(true);
            sectionsQuery.setQueryNotes(true);
            sectionsQuery.setQueryWeight(true);
            _skeletonQuery.setSections(sectionsQuery);
        }
        
        return _skeletonQuery;
    }

    private class DataStoreListener implements PropertyChangeListener {

        public DataStoreListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Evicts each updated entity so its next request reads it again; other event names are
            // ignored.
            if("partsChanged".equals(evt.getPropertyName())){
                GraphDataMods mods = (GraphDataMods) evt.getNewValue();
                _cache.remove(mods.getEntitiesUpdated().keySet());
            }
        }
    }

    private class GraphCloseListener implements PropertyChangeListener {

        public GraphCloseListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Reacts only to the closing of this provider's graph and detaches both listeners; the
            // cache's contents are left in place.
            if("graphClosing".equals(evt.getPropertyName()) && evt.getNewValue().equals(_graphID)){
                GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                _graphDataStore.removePropertyChangeListener(_dataStoreListener);
                _dataStoreListener = null;
            }
        }
    }
}
