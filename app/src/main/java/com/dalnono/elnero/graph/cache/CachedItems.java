package com.dalnono.elnero.graph.cache;

import java.util.Map;
import java.util.Set;

/**
 * Result of a FifoCache lookup of several keys: the entries found and the keys that were missed.
 * Both collections are the caller's to fill in further.
 */
public class CachedItems<K, V> {
    private final Map<K, V> _items;
    private final Set<K> _missedKeys;

    /**
     * The given collections themselves are kept, so anything added through the getters lands in
     * the caller's map and set.
     */
    public CachedItems(Map<K, V> items, Set<K> missedKeys) {
        _items = items;
        _missedKeys = missedKeys;
    }

    public Map<K, V> getItems() {
        return _items;
    }

    public Set<K> getMissedKeys() {
        return _missedKeys;
    }
}
