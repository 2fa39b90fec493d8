package com.dalnono.elnero.treelist.parts;

import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.graph.cache.PartCache;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphDataStoreReader;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.data.sort.PartSortAndFilterInfo;

import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Reads the parts of one graph for a treelist model, keeping the parts already read in a cache.
 * Subclasses query the store for one kind of part.
 */
public abstract class CachedLazyPartsProvider<PartID extends Guid, Part extends ElneroPart<PartID>> {
    private GraphID _graphID;

    public GraphID getGraphID() {
        return _graphID;
    }

    /**
     * A new graph empties the cache, since its parts belong to the old graph.
     */
    public void setGraphID(GraphID graphID) {
        // Setting the first graph keeps the cache. Any change away from a set graph, including to
        // null, clears it.
        if (_graphID != null && !_graphID.equals(graphID)) {
            getCache().clear();
        }
        _graphID = graphID;
    }

    protected GraphDataStoreReader getDataReader() throws GraphStoreException {
        // Looked up on every call, so it always follows the current graph ID.
        return GraphStoreRegistry.getDefault().forGraphID(_graphID).getGraphDataStore().getDataStoreReader();
    }

    protected void addListeners() {
    }

    /**
     * Removing listeners also empties the cache. Subclasses that override this should call it to
     * keep that behaviour.
     */
    protected void removeListeners() {
        getCache().clear();
    }

    /**
     * Returns the part from the cache, reading it from the store on a miss; null when the store
     * does not have it.
     */
    public Part getPart(PartID id) {
        PartCache<PartID, Part> cache = getCache();
        Part part = cache.get(id);
        // Without a graph, only cached parts are returned. Misses are not cached, so a missing
        // part is fetched from the store again on every call.
        if (part == null && _graphID != null) {
            // A single ID is read through the batch getParts.
            Map<PartID, Part> parts = getParts(Collections.singleton(id));
            part = parts.get(id);
            if (part != null) {
                cache.put(id, part);
            }
        }
        return part;
    }

    public abstract PartCache<PartID, Part> getCache();

    public abstract Map<PartID, Part> getParts(Collection<PartID> ids);

    public abstract List<PartID> getSortedFilteredIDs(Collection<PartID> ids, PartSortAndFilterInfo sortInfo);
}
