/*
 * Stores key-value pairs in insertion order as entries of a ListSet; AbstractMap builds get,
 * containsKey and remove on entrySet, so each lookup scans every entry.
 */
package com.dalnono.elnero.util;

import java.util.AbstractMap;
import java.util.Set;

public class ListMap<K, V> extends AbstractMap<K, V> {
    private ListSet<Entry<K, V>> _set;

    public ListMap() {
        _set = new ListSet<Entry<K, V>>();
    }

    @Override
    public V put(K key, V value) {
        // An equal key keeps its place: only its value changes, and the old value is returned.
        for (Entry<K, V> entry : _set)
        {
            K k = entry.getKey();
            if (k.equals(key)) {
                V old = entry.getValue();
                entry.setValue(value);
                return old;
            }
        }

        _set.add(new SimpleEntry<K, V>(key, value));
        return null;
    }

    @Override
    public Set<Entry<K, V>> entrySet() {
        return _set;
    }
}
