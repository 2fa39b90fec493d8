package com.dalnono.elnero.util.ui;

import java.util.Collection;
import java.util.List;

/**
 * Moves the selected items of a list one place up or down, keeping their order. An item already
 * at the end it moves towards, or next to another selected item there, stays put.
 */
public class ListUtil {

    private ListUtil() {
    }

    public static <T> void moveSelectedUp(List<T> list, Collection<T> selected) {
        for (int i = 1; i < list.size(); i++) {
            T item = list.get(i);
            T previous = list.get(i - 1);
            if (selected.contains(item) && !selected.contains(previous)) {
                list.set(i - 1, item);
                list.set(i, previous);
            }
        }
    }

    public static <T> void moveSelectedDown(List<T> list, Collection<T> selected) {
        for (int i = list.size() - 2; i >= 0; i--) {
            T item = list.get(i);
            T next = list.get(i + 1);
            if (selected.contains(item) && !selected.contains(next)) {
                list.set(i + 1, item);
                list.set(i, next);
            }
        }
    }
}
