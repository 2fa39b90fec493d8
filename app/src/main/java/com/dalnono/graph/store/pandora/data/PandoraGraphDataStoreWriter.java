/*
 * Writes a graph's entities and links to the Pandora entity and link stores. Along the way it
 * keeps the graph's entity cache and skeleton providers in step, and the EntityTypeCache too when
 * one is present and initialized. Each put or replace refreshes cached properties from the
 * registry, turns the part into a map with escaped dots, and then stores it. The put, remove and
 * update methods wrap their work in beginUpdate/endUpdate calls that nest inside batch calls.
 * Replaces record their parts in a GraphDataMods, which fireEvent publishes as a "partsChanged"
 * property change.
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
import com.velnoren.pandora.PandoraFilter;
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
    private final PartMapWriter _mapWriter = new PartMapWriter();

    private final EntityRegistry _entityRegistry;
    private final LinkRegistry _linkRegistry;
    private final PandoraGraphDataStoreReader _reader;

    /**
     * Updates collected since the last fireEvent. It is null until the first replace. Only
     * replaceEntity and replaceLink add to it, so puts and removes record nothing here.
     */
    private GraphDataMods _eventMods;

    /**
     * The graph's entity and link registries must already exist; if either lookup returns null,
     * construction fails with IllegalArgumentException.
     */
    public PandoraGraphDataStoreWriter(GraphID graphID, PandoraGraphDataStoreReader reader, PropertyChangeSupport changeSupport) {
        super(graphID, changeSupport);
        _reader = reader;
        _entityRegistry = EntityRegistry.forGraphID(graphID);
        if (_entityRegistry == null) {
            throw new IllegalArgumentException("Entity registry not found for graph id: " + graphID);
        }
        _linkRegistry = LinkRegistry.forGraphID(graphID);
        if (_linkRegistry == null) {
            throw new IllegalArgumentException("Link registry not found for graph id: " + graphID);
        }
    }

    /**
     * Holds the writer's lock for the whole batch. If one entity fails, the loop stops, entities
     * stored before it stay stored, and the finally block still closes the update.
     */
    public synchronized void putEntities(Collection<ElneroEntity> entities) throws GraphStoreException {
        beginUpdate();
        try {
            for (ElneroEntity entity : entities) {
                this.putEntity(entity);
            }
        } finally {
            endUpdate();
        }
    }

    public synchronized void putEntity(ElneroEntity entity) throws GraphStoreException {
        beginUpdate();
        try {
            // Cached properties are refreshed before serializing, so the stored map reflects them.
            CachedPropertiesUtil.updateCachedProperties(_entityRegistry, entity);
            Map map = toMap(entity, false);
            EntityID entityID = entity.getID();
            long id = entityID.getValue();
            getEntityStore().add(id, map);
            // The entity object itself goes into the in-memory cache after its map is stored.
            getEntityCache().put(entityID, entity);
            SkeletonProviders.entitiesForGraph(getGraphID()).putSkeleton(entity);

            EntityTypeCache typeCache = getTypeCache();
            boolean typesInitialized = typeCache != null && typeCache.isInitialized();
            
            // The type cache is never created here; if it is absent or uninitialized, type
            // tracking is skipped.
            if(typesInitialized) {
                String typeName = entity.getTypeName();
                LOG.log(Level.FINE, "Add entity {0} {1}", new Object[]{entityID, typeName});
                typeCache.putType(entityID, typeName);
            }
        } catch (final Exception ex) {
            // Any exception, checked or not, is wrapped; steps that already ran are not undone.
            throw new GraphStoreException("Could not save entity with id " + entity.getID(), ex);
        } finally {
            endUpdate();
        }
    }

    public void putLinks(Collection<ElneroLink> links) throws GraphStoreException {
        beginUpdate();
        try {
            for (ElneroLink link : links) {
                this.putLink(link);
            }
        } finally {
            endUpdate();
        }
    }

    public void putLink(ElneroLink link) throws GraphStoreException {
        beginUpdate();
        try {
            CachedPropertiesUtil.updateCachedProperties(_linkRegistry, link);
            Map map = toMap(link, false);
            LOG.log(Level.FINE, "Add link {0}", link.getID());
            getLinkStore().add(link.getID().getValue(), map);
            // Links get a skeleton but no cache or type bookkeeping.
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
                this.removeEntity(entity);
            }
        } finally {
            endUpdate();
        }
    }

    @Override
    public void removeEntity(EntityID id) throws GraphStoreException {
        beginUpdate();
        try {
            LOG.log(Level.FINE, "Remove entity {0}", id);

            // The entity leaves the cache before the store, so a failure at the store still leaves
            // it uncached.
            getEntityCache().remove(id);
            getEntityStore().remove(id.getValue());
            
            EntityTypeCache typeCache = getTypeCache();
            if(typeCache != null && typeCache.isInitialized()) {
                // An unknown ID here is logged by removeType rather than thrown.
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
                this.removeLink(link);
            }
        } finally {
            endUpdate();
        }
    }

    public void removeLink(LinkID id) throws GraphStoreException {
        beginUpdate();
        try {
            LOG.log(Level.FINE, "Remove link {0}", id);

            // Removing a link only touches the link store; no skeleton or event is involved.
            getLinkStore().remove(id.getValue());
        } catch (Exception ex) {
            throw new GraphStoreException("Could not remove link with id " + id, ex);
        } finally {
            endUpdate();
        }
    }

    public void updateEntities(Collection<ElneroEntity> entities) throws GraphStoreException {
        beginUpdate();
        try {
            for (ElneroEntity entity : entities) {
                this.replaceEntity(entity);
            }
        } finally {
            endUpdate();
        }
    }

    public void updateEntity(ElneroEntity entity) throws GraphStoreException {
        // A single update goes through the batch path, so it gets the same nesting and error
        // handling.
        updateEntities(Collections.singleton(entity));
    }

    private void replaceEntity(ElneroEntity entity) throws GraphStoreException {
        beginUpdate();
        try {
            Map map;
            CachedPropertiesUtil.updateCachedProperties(_entityRegistry, entity);
            map = toMap(entity, false);

            EntityID entityID = entity.getID();
            long id = entityID.getValue();
            LOG.log(Level.FINE, "Update entity {0}", entityID);

            // A replace is a remove followed by an add under the same numeric ID.
            getEntityStore().remove(id);
            getEntityStore().add(id, map);

            FifoCache<EntityID, ElneroEntity> entityCache = getEntityCache();
            // The cached object is removed and put back, so the cache holds the instance just
            // passed in.
            entityCache.remove(entityID);
            entityCache.put(entityID, entity);
            
            EntityTypeCache typeCache = getTypeCache();
            if(typeCache != null && typeCache.isInitialized()) {
                // putType changes the type counts only when the type name differs from the stored
                // one.
                typeCache.putType(entityID, entity.getTypeName());
            }
            
            getEventMods().getEntitiesUpdated().put(entityID, entity);
        } catch (final Exception ex) {
            throw new GraphStoreException("Could not save entity with id " + entity.getID(), ex);
        } finally {
            endUpdate();
        }
    }

    public void updateLinks(Collection<ElneroLink> links) throws GraphStoreException {
        beginUpdate();
        try {
            for (ElneroLink link : links) {
                this.replaceLink(link);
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
        // The ID is read before the try block so the catch message can use it.
        LinkID linkID = link.getID();
        try {
            Map map;
            CachedPropertiesUtil.updateCachedProperties(_linkRegistry, link);
            map = toMap(link, false);

            LOG.log(Level.FINE, "Update link {0}", linkID);

            getLinkStore().remove(linkID.getValue());
            getLinkStore().add(linkID.getValue(), map);

            getEventMods().getLinksUpdated().put(linkID, link);
        } catch (final Exception ex) {
            throw new GraphStoreException("Could not save link with id " + linkID, ex);
        } finally {
            endUpdate();
        }
    }

    protected void fireEvent() {
        if (_eventMods != null && !_eventMods.isEmpty()) {
            GraphDataMods eventMods = _eventMods;
            // _eventMods is detached before firing, so updates caused by listeners start a new
            // GraphDataMods instead of changing the one being delivered.
            _eventMods = null;

            if (!eventMods.isEmpty()) {
                LOG.log(Level.FINE, "Fire events: {0}", eventMods);
                // The mods are made read-only before listeners receive them.
                eventMods.makeReadOnly();
                getChangeSupport().firePropertyChange("partsChanged", null, eventMods);
            }
        }
    }

    private GraphDataMods getEventMods() {
        if (_eventMods == null) {
            _eventMods = new GraphDataMods();
        }
        return _eventMods;
    }

    /**
     * Every caller here passes false for addDefaults. The dots are escaped after conversion, and
     * the attachment query builds its filter key with the same escapeDots call.
     */
    private Map<String, Object> toMap(ElneroPart part, boolean addDefaults) {
        Map map = _mapWriter.toMap(part, addDefaults);
        map = _mapWriter.escapeDots(map);
        LOG.log(Level.FINER, "Escaped map:\n{0}", map);
        return map;
    }

    private FifoCache<EntityID, ElneroEntity> getEntityCache() {
        DataCache cache = getDataCache();
        return cache.getEntityCache();
    }
    
    /**
     * Creates the DataCache on first use and keeps it in the graph's user data under the class
     * name, so every writer for the same graph shares it.
     */
    public DataCache getDataCache() {
        GraphUserData gud = GraphUserData.forGraph(getGraphID());
        String key = DataCache.class.getName();
        DataCache cache = (DataCache) gud.get(key);
        if (cache == null) {
            cache = new DataCache();
            gud.put(key, cache);
        }
        return cache;
    }
    
    /**
     * Unlike getDataCache, this never creates anything; it returns null when no type cache is
     * registered, and callers check for that.
     */
    private EntityTypeCache getTypeCache() throws GraphStoreException {
        GraphUserData gud = GraphUserData.forGraph(getGraphID());
        String key = EntityTypeCache.class.getName();
        return (EntityTypeCache) gud.get(key);
    }

    @Override
    public void convertAttachmentIDsToPaths(final Map<Integer, String> idToPaths) throws GraphStoreException {
        try {
            // Works in two passes: every matching artifact is converted in place and removed, and
            // only then is each one added back. The result is therefore iterated twice.
            PandoraQueryResult result = getArtifactsWithAttachments();
            for (Artifact artifact : result) {
                _mapWriter.convertAttachmentIDsToPaths(artifact, idToPaths);
                getEntityStore().remove(artifact.getKey());
            }
            
            for (Artifact artifact : result) {
                getEntityStore().add(artifact.getKey(), artifact);
            }
        } catch (PandoraException ex) {
            throw new GraphStoreException(ex);
        }
    }

    @Override
    public void convertAttachmentPathsToIDs(final Map<Integer, String> idToPaths) throws GraphStoreException {
        try {
            
            // Same two passes as convertAttachmentIDsToPaths, with the conversion in the other
            // direction.
            PandoraQueryResult result = getArtifactsWithAttachments();
            for (Artifact artifact : result) {
                _mapWriter.convertAttachmentPathsToIDs(artifact, idToPaths);
                getEntityStore().remove(artifact.getKey());
            }
            
            for (Artifact artifact : result) {
                getEntityStore().add(artifact.getKey(), artifact);
            }
        } catch (PandoraException ex) {
            throw new GraphStoreException(ex);
        }
    }

    private PandoraQueryResult getArtifactsWithAttachments() throws PandoraException {
        // The main query matches entities whose hasAttachments value contains true.
        PandoraQuery q = _reader.getEntitySearch().query()
                .filterContains("hasAttachments", new Boolean[]{Boolean.TRUE});
        PandoraQueryResult result = q.list();
        
        if (result.isEmpty()) {
            // Fallback: search for artifacts whose attachments property has the type "attachments"
            try {
                // The key has the form "properties.<escaped property name>.type", using the same
                // escaping that toMap applies to stored names.
                String filterKey = new StringBuilder()
                        .append("properties")
                        .append(".")
                        .append(_mapWriter.escapeDots("property.atts31415237681098"))
                        .append(".")
                        .append("type")
                        .toString();

                PandoraFilter.Contains filter = new PandoraFilter.Contains(filterKey, new Object[]{"attachments"});
                q = _reader.getEntitySearch().query().filter(filter);
                PandoraQueryResult alternateResult = q.list();
                // Fallback results are used only when non-empty; otherwise the original empty
                // result is returned. The same happens when the fallback query throws.
                if (alternateResult.getCount() > 0) {
                    LOG.warning("hasAttachments was not found, but attachments property exists. Fixing the graph");
                    return alternateResult;
                } else {
                    return result;
                }
            } catch (PandoraException e) {
                LOG.log(Level.WARNING, "Exception occured during alternative query.", e);
                return result;
            }
        }
        return result;
    }
}
