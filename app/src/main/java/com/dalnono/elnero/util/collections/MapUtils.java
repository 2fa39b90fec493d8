/*
 * Maintains maps in which each key holds a List. getOrCreateList inserts an empty ArrayList for a
 * missing key, and both addToList forms append through it. The lists are shared with the map, so
 * appending to a returned list changes the map.
 */
package com.dalnono.elnero.util.collections;

import com.dalnono.elnero.util.Args;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Collection of useful factory methods.
 * <p/>
 */
public class MapUtils {

    public static <T, U> List<U> getOrCreateList(Map<T, List<U>> map, T key) {
        Args.notNull(map, "map");
        Args.notNull(key, "key");

        List<U> items = map.get(key);
        if (items == null) {
            items = new ArrayList<>();
            map.put(key, items);
        }
        return items;
    }

    public static <T, U> void addToList(Map<T, List<U>> map, T key, U value) {
        Args.notNull(map, "map");
        Args.notNull(key, "key");
        Args.notNull(value, "value");

        List<U> items = getOrCreateList(map, key);
        items.add(value);
    }

    public static <T, U> void addToList(Map<T, List<U>> map, T key, List<U> values) {
        Args.notNull(map, "map");
        Args.notNull(key, "key");
        Args.notNull(values, "values");

        // An empty values list returns early, so this form never leaves a key mapped to an empty
        // list.
        if(!values.isEmpty()) {
            List<U> items = getOrCreateList(map, key);
            items.addAll(values);
        }
    }
}
