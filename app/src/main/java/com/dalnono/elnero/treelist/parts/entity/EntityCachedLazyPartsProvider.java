package com.dalnono.elnero.treelist.parts.entity;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.cache.EntityCache;
import com.dalnono.elnero.graph.cache.PartCache;
import com.dalnono.elnero.graph.store.GraphMods;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.data.sort.PartSortAndFilterInfo;
import com.dalnono.elnero.graph.store.data.sort.SortField;
import com.dalnono.elnero.graph.store.query.part.EntitiesDataQuery;
import com.dalnono.elnero.graph.store.query.part.EntityDataQuery;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.treelist.parts.CachedLazyPartsProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

/**
 * Entity counterpart of LinkCachedLazyPartsProvider: reads entities with all properties and
 * sections, filters and sorts them in the store, and evicts edited or removed entities from the
 * cache.
 */
public class EntityCachedLazyPartsProvider extends CachedLazyPartsProvider<EntityID, ElneroEntity> {
    private final String _name;
    private EntityCache _cache;
    private GraphListener _graphListener;

    public EntityCachedLazyPartsProvider(String name) {
        _cache = null;
        _name = name;
    }

    @Override
    protected void addListeners() {
        // The base listeners come first here and go last in removeListeners, so the two stay in
        // mirror order.
        super.addListeners();
        try {
            GraphID graphID = getGraphID();
            // Reaches the store through the current graph ID, so the model calls this before
            // switching graphs.
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            _graphListener = new GraphListener();
            graphStore.addPropertyChangeListener(_graphListener);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    @Override
    protected void removeListeners() {
        try {
            GraphID graphID = getGraphID();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.removePropertyChangeListener(_graphListener);
            _graphListener = null;
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        super.removeListeners();
    }

    @Override
    public PartCache<EntityID, ElneroEntity> getCache() {
        // Built on first use, so a provider that is never read builds no cache.
        if (_cache == null) {
            _cache = new EntityCache(_name, 500);
        }
        return _cache;
    }

    @Override
    public Map<EntityID, ElneroEntity> getParts(Collection<EntityID> ids) {
        Map<EntityID, ElneroEntity> entities = null;
        try {
            EntityDataQuery edq = new EntityDataQuery();
            edq.setAllProperties(true);
            // Entities are read with all properties and sections, so a cached entity serves every
            // column.
            edq.setAllSections(true);

            EntitiesDataQuery edsq = new EntitiesDataQuery();
            // The copy drops duplicate IDs before the query.
            Set<EntityID> set = new HashSet<EntityID>(ids);
            edsq.setIDs(set);
            edsq.setPartDataQuery(edq);

            entities = getDataReader().getEntities(edsq);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Never null: a store error gives an empty map.
        return entities != null ? entities : Collections.<EntityID, ElneroEntity>emptyMap();
    }

    /**
     * With no sort fields the entities are ordered by field 0, the display value.
     */
    @Override
    public List<EntityID> getSortedFilteredIDs(Collection<EntityID> ids, PartSortAndFilterInfo sortInfo) {
        List<EntityID> sorted = null;
        try {
            // Filtered first, so only the matching entities are sorted.
            Collection<EntityID> filtered = getDataReader().getFilteredEntities(sortInfo.getFilterText(), ids);
            // A copy, so adding the default field leaves the caller's info unchanged.
            List<SortField> fields = new ArrayList<SortField>(sortInfo.getFields());
            if (fields.isEmpty()) {
                fields.add(new SortField(0, true));
            }
            sorted = getDataReader().getSortedEntities(filtered, fields.toArray(new SortField[fields.size()]));
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        // Null on a store error; the treelist model then lists nothing.
        return sorted;
    }

    private class GraphListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Other graph events leave the cache as it is.
            if ("graphModified".equals(evt.getPropertyName())) {
                GraphMods mods = (GraphMods) evt.getNewValue();
                GraphDataMods dataMods = mods.getDataMods();
                if (dataMods != null) {
                    // Edited entities are evicted so that the next read fetches them fresh; either
                    // kind of mod may be absent.
                    getCache().remove(dataMods.getEntitiesUpdated().keySet());
                }
                GraphStructureMods structureMods = mods.getStructureMods();
                if (structureMods != null) {
                    getCache().remove(structureMods.getEntitiesRemoved());
                }
            }
        }
    }
}
