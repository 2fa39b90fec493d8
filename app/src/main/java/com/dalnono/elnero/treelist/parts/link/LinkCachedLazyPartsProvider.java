/*
 * Supplies links to a lazily loading tree list by reading full link data for a set of IDs from the
 * graph's data reader, filtering and sorting link IDs, and holding loaded links in a link cache.
 * While listeners are installed, a graph listener evicts any link whose data was updated or that
 * was removed from the structure, so the next getParts call reloads it. addListeners registers
 * that listener on the graph store for the provider's graph, and removeListeners looks the same
 * store up again to detach it.
 */
package com.dalnono.elnero.treelist.parts.link;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.cache.LinkCache;
import com.dalnono.elnero.graph.cache.PartCache;
import com.dalnono.elnero.graph.store.GraphMods;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.data.sort.PartSortAndFilterInfo;
import com.dalnono.elnero.graph.store.data.sort.SortField;
import com.dalnono.elnero.graph.store.query.part.LinkDataQuery;
import com.dalnono.elnero.graph.store.query.part.LinksDataQuery;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.treelist.parts.CachedLazyPartsProvider;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

public class LinkCachedLazyPartsProvider extends CachedLazyPartsProvider<LinkID, ElneroLink> {
    
    private static final Logger LOG = Logger.getLogger(LinkCachedLazyPartsProvider.class.getName());
    
    private final String _name;
    /**
     * Created on the first getCache call rather than in the constructor, so callers and the
     * listener reach it through getCache and never through this field.
     */
    private LinkCache _cache;
    private GraphListener _graphListener;
    
    public LinkCachedLazyPartsProvider(String name) {
        _cache = null;
        _name = name;
    }

    @Override
    protected void addListeners() {
        super.addListeners();
        
        try {
            GraphID graphID = getGraphID();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            // Kept in a field so that removeListeners can detach this same instance from the
            // store.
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
        // The superclass is torn down last, the reverse of addListeners, where it is set up first.
        super.removeListeners();
    }

    @Override
    public PartCache<LinkID, ElneroLink> getCache() {
        if(_cache == null) {
            _cache = new LinkCache(_name, 500);
        }
        return _cache;
    }
    
    @Override
    public Map<LinkID, ElneroLink> getParts(Collection<LinkID> ids) {
        Map<LinkID, ElneroLink> links = null;
        try {
            // Every property and section is requested so that the links placed in the cache are
            // complete.
            LinkDataQuery ldq = new LinkDataQuery();
            ldq.setAllProperties(true);
            ldq.setAllSections(true);

            LinksDataQuery ldsq = new LinksDataQuery();
            // The query takes a Set, so duplicate IDs in the input collapse into one request.
            Set<LinkID> set = new HashSet<LinkID>(ids);
            ldsq.setIDs(set);
            ldsq.setPartDataQuery(ldq);

            links = getDataReader().getLinks(ldsq);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        // If the store throws or returns null, an empty map is returned, so callers never get null
        // from here.
        return links != null ? links : Collections.EMPTY_MAP;
    }
    
    @Override
    public List<LinkID> getSortedFilteredIDs(Collection<LinkID> ids, PartSortAndFilterInfo sortInfo) {
        LOG.log(Level.FINE, "Sort & filter info: {0}", sortInfo);
        List<LinkID> sorted = null;
        try {
            LOG.log(Level.FINE, "Unfiltered parts: {0}", ids);
            // Filtering happens before any sorting; the result is copied into an ArrayList because
            // sortByEntity reorders the list in place.
            sorted = new ArrayList<LinkID>(getDataReader().getFilteredLinks(sortInfo.getFilterText(), ids));
            LOG.log(Level.FINE, "Unsorted parts: {0}", sorted);
            
            ArrayList<SortField> sortFields = new ArrayList<SortField>(sortInfo.getFields());
            // Fields are applied in reverse, so the first listed field is applied last and decides
            // the final order, while earlier passes settle ties where a sort keeps equal items in
            // order; for example, fields [source ascending, field 0 descending] are applied as
            // field 0 descending, then source ascending.
            Collections.reverse(sortFields);
            
            SortField initialSortField = new SortField(0, true);
            // A base sort on field 0 ascending runs first unless the first field to be applied
            // already equals it; with no sort fields at all, this base sort is the only one.
            if(sortFields.isEmpty() || !sortFields.iterator().next().equals(initialSortField)) {
                sorted = getDataReader().getSortedLinks(initialSortField, sorted);
            }
            
            for (SortField sf : sortFields) {
                switch (sf.getField()) {
                    case 0:
                        sorted = getDataReader().getSortedLinks(sf, sorted);
                        break;
                    case 1:
                        // by source entity
                        sorted = sortByEntity(sorted, true, sf.isAscending());
                        break;
                    case 2:
                        // by target entity
                        sorted = sortByEntity(sorted, false, sf.isAscending());
                        break;
                    default:
                        // An unknown field number is only logged, and the list keeps its current
                        // order.
                        LOG.log(Level.SEVERE, "Unknown sort field: {0}", sf);
                }
                LOG.log(Level.FINE, "{0} sorted: {1}", new Object[]{sf, sorted});
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
        // This is null if the store throws before the filtered list is built, or a partly sorted
        // list if it throws during a later pass.
        return sorted;
    }
    
    /**
     * Sorts the given list in place and returns that same list, ordering links by the rank of
     * their source or target entity.
     */
    private List<LinkID> sortByEntity(final List<LinkID> linkIds, boolean source, boolean ascending) throws GraphStoreException {
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(getGraphID());
        GraphStructureReader gsr = graphStore.getGraphStructureStore().getStructureReader();
        // Maps each link ID to its source or target entity ID, so the comparator can look up each
        // link's entity.
        final Map entityIds = source ? gsr.getSources(linkIds) : gsr.getTargets(linkIds);
        
        final List<EntityID> sortedEntityIds;
        // Entities are sorted on field 0 in the requested direction, and each entity's position in
        // this list becomes its link's sort key.
        sortedEntityIds = graphStore.getGraphDataStore().getDataStoreReader()
                .getSortedEntities(entityIds.values(), new SortField[]{new SortField(0, ascending)});
        
        Collections.sort(linkIds, new Comparator<LinkID>() {
            @Override
            public int compare(LinkID link1, LinkID link2) {
                EntityID e1 = (EntityID)entityIds.get(link1);
                EntityID e2 = (EntityID)entityIds.get(link2);
                // indexOf scans the list on every comparison, and an entity not found gives -1, so
                // its link sorts first; links sharing an entity compare equal and keep their order
                // because Collections.sort is stable.
                return sortedEntityIds.indexOf(e1) - sortedEntityIds.indexOf(e2);
            }
        });
        return linkIds;
    }
    
    private class GraphListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only graph modification events are handled, and their new value is read as
            // GraphMods.
            if("graphModified".equals(evt.getPropertyName())){
                GraphMods mods = (GraphMods) evt.getNewValue();
                GraphDataMods dataMods = mods.getDataMods();
                if(dataMods != null) {
                    Map links = dataMods.getLinksUpdated();
                    // Only the keys are evicted, and the next request for those links fetches them
                    // from the store again.
                    getCache().remove(links.keySet());
                }
                GraphStructureMods structureMods = mods.getStructureMods();
                if(structureMods != null){
                    Map links = structureMods.getLinksRemoved();
                    getCache().remove(links.keySet());
                }
            }
        }
    }
}
