package com.dalnono.elnero.graph.cache.skeletons;

import com.dalnono.elnero.graph.cache.EntityCache;

/**
 * Cache of entity skeletons for one graph.
 */
class EntitySkeletonCache extends EntityCache {
    EntitySkeletonCache() {
        // The name labels this cache; 10000 is passed to EntityCache unchanged.
        super("Entity Skeletons", 10000);
    }
}
