package com.dalnono.graph.store.pandora.data;

import com.dalnono.elnero.graph.cache.EntityCache;
import com.dalnono.elnero.graph.cache.FifoCache;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.EntityID;

/**
 * Per-graph data caches shared by the Pandora data reader and writer and the structure reader.
 */
public class DataCache {
    /**
     * The readers and the writer share this cache only when they are given the same DataCache
     * instance.
     */
    private final EntityCache _entityCache = new EntityCache("Pandora Entities", 10000);

    public FifoCache<EntityID, ElneroEntity> getEntityCache() {
        return _entityCache;
    }
}
