/*
 * Declares how to get an item's base items and a root item.
 */
package com.dalnono.elnero.entity.api.inheritance;

import java.util.List;

public interface InheritanceProvider<T> {
    List<T> getBaseItems(T item);

    T getRootItem();
}
