package com.dalnono.elnero.graph.cache.skeletons;

import com.dalnono.elnero.graph.cache.LinkCache;

/**
 * Cache of link skeletons for one graph.
 */
class LinkSkeletonCache extends LinkCache {
    LinkSkeletonCache() {
        // The name labels this cache; 10000 is passed to LinkCache unchanged.
        super("Link Skeletons", 10000);
    }
}
