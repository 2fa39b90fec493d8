/*
 * Keeps every item of one type and the user's selected subset as arrays. select and unselect swap
 * in a new selected array instead of editing the old one.
 */
package com.dalnono.elnero.importexport;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.openide.nodes.Node;

public abstract class BasicArrayConfig<T> implements Config {
    private T[] _all;
    private T[] _selected;

    public BasicArrayConfig() {
    }

    public T[] getAll() {
        return _all;
    }

    public void setAll(T[] entities) {
        _all = entities;
    }

    public T[] getSelected() {
        return _selected;
    }

    public void setSelected(T[] entities) {
        _selected = entities;
    }

    /**
     * Matches by reference, not equals, and needs _selected to be set already.
     */
    public boolean isSelected(T item) {
        for (Object o : _selected) {
            if (o == item) {
                return true;
            }
        }
        return false;
    }

    public void select(T item) {
        if (!isSelected(item)) {
            // The copy grows the array by one, so length 3 becomes 4 with the item at index 3.
            _selected = Arrays.copyOf(_selected, _selected.length + 1);
            _selected[_selected.length - 1] = item;
        }
    }

    public void unselect(T item) {
        if (isSelected(item)) {
            List<T> list = new ArrayList<>(Arrays.asList(_selected));
            list.remove(item);
            _selected = listToArray(list);
        }
    }

    protected abstract T nodeToType(Node n);

    /**
     * Subclasses build the array, since a T[] cannot be created from a generic T.
     */
    protected abstract T[] listToArray(List<T> list);
}
