package com.dalnono.elnero.serializers.util;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Helpers for stub lists that stay null while empty, so no empty element is serialized.
 */
public class ListUtil
{
    public static <T> List<T> add(List<T> list, T item)
    {
        if (list == null)
        {
            // A list is created only once something is added, so a list that was null stays null
            // until it gets an item.
            list = new ArrayList<>();
        }
        list.add(item);
        return list;
    }

    public static <T> List<T> addAll(List<T> list, Collection<? extends T> items)
    {
        // Null or empty items leave the list exactly as it was, null included.
        if (items == null || items.isEmpty())
        {
            return list;
        }
        if (list == null)
        {
            list = new ArrayList<>();
        }
        list.addAll(items);
        return list;
    }

    /**
     * Returns null when nothing is left.
     */
    public static <T> List<T> removeAll(List<T> list, Collection<?> items)
    {
        if (list == null)
        {
            return null;
        }
        // The list is changed in place. It is returned as null once emptied, so callers must store
        // the result.
        list.removeAll(items);
        return list.isEmpty() ? null : list;
    }

    /**
     * The list, or an empty list for null.
     */
    public static <T> List<T> get(List<T> list)
    {
        // The empty list is immutable, so adding to what this returns for null throws.
        return list == null ? Collections.<T>emptyList() : list;
    }
}
