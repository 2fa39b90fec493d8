/*
 * Serves cached copies of links for one graph. Links that are missing are read from the graph's
 * data store with all sections and properties, and whatever comes back is cached. Single and batch
 * lookups share one lazily built query. A data-store listener evicts links reported as updated,
 * and a lifecycle listener detaches it once the graph is closed.
 */
package com.dalnono.elnero.graph.cache.skeletons;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.cache.CachedItems;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.query.part.LinkDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Map;
import java.util.Set;

public class LinkSkeletonProvider {

    private final GraphID _graphID;
    private final GraphDataStoreReader _reader;
    private final LinkSkeletonCache _cache;
    private final GraphDataStore _graphDataStore;
    /**
     * Built once by getLinkSkeletonQuery and shared by every read.
     */
    private LinkDataQuery _skeletonQuery;
    /**
     * Set to null when the graph closes, after the listener has been removed from the store.
     */
    private PropertyChangeListener _dataStoreListener;

    /**
     * Any GraphStoreException from the store lookups is thrown before the listeners are
     * registered.
     */
    public LinkSkeletonProvider(GraphID graphID) throws GraphStoreException {
        _graphID = graphID;

        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        _graphDataStore = graphStore.getGraphDataStore();
        _reader = _graphDataStore.getDataStoreReader();
        _cache = new LinkSkeletonCache();
        _dataStoreListener = new DataStoreListener();
        _graphDataStore.addPropertyChangeListener(_dataStoreListener);
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new GraphCloseListener());
    }

    /**
     * The cache sorts the IDs into hits and misses in one locked pass, and all misses go to the
     * reader in a single query. IDs the reader does not return are left out of the result without
     * an error. For example, for {L1, L2} with L1 cached, only L2 is queried.
     */
    public Map<LinkID, ElneroLink> getLinkSkeletons(Collection<LinkID> ids) throws GraphStoreException {
        CachedItems<LinkID, ElneroLink> cachedItems = _cache.get(ids);
        Set<LinkID> missedKeys = cachedItems.getMissedKeys();
        Map<LinkID, ElneroLink> linkSkeletons = cachedItems.getItems();
        
        if(!missedKeys.isEmpty()){
            LinkDataQuery query = getLinkSkeletonQuery();
            LinksDataQuery linksQuery = new LinksDataQuery();
            linksQuery.setIDs(missedKeys);
            linksQuery.setPartDataQuery(query);

            Map<LinkID, ElneroLink> links = _reader.getLinks(linksQuery);
            _cache.put(links.values());
            linkSkeletons.putAll(links);
        }
        
        return linkSkeletons;
    }

    public ElneroLink getLinkSkeleton(LinkID id) throws GraphStoreException {
        ElneroLink skeleton = _cache.get(id);
        // A null from the cache counts as a miss and triggers a read.
        if (skeleton == null) {
            LinkDataQuery query = getLinkSkeletonQuery();
            skeleton = _reader.getLink(id, query);
            _cache.put(id, skeleton);
        }
        return skeleton;
    }
    
    /**
     * Caches a clone rather than the given link, with no extra read.
     */
    public void putSkeleton(final ElneroLink link) {
        ElneroLink skeleton = link.createClone();
        _cache.put(skeleton.getID(), skeleton);
    }

    /**
     * Synchronized so that concurrent first calls build only one query object.
     */
    private synchronized LinkDataQuery getLinkSkeletonQuery() {
        if (_skeletonQuery == null) {
            _skeletonQuery = new LinkDataQuery();
            _skeletonQuery.setAllSections(true);
            _skeletonQuery.setAllProperties(true);
        }

        return _skeletonQuery;
    }

    private class DataStoreListener implements PropertyChangeListener {

        public DataStoreListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Evicts every updated link so the next request reads it again.
            if ("partsChanged".equals(evt.getPropertyName())) {
                GraphDataMods mods = (GraphDataMods) evt.getNewValue();
                _cache.remove(mods.getLinksUpdated().keySet());
            }
        }
    }


    private class GraphCloseListener implements PropertyChangeListener {

        public GraphCloseListener() {
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Reacts only to this graph's "graphClosed" event and detaches both listeners; cached
            // links stay.
            if("graphClosed".equals(evt.getPropertyName()) && evt.getNewValue().equals(_graphID)){
                GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                _graphDataStore.removePropertyChangeListener(_dataStoreListener);
                _dataStoreListener = null;
            }
        }
    }
}
