/*
 * Selection state for one category plus a lazily created, mutable list of its icons. Equality,
 * hash code and ordering all use only the name. Two instances with the same name are therefore
 * equal even when their selection state or icons differ.
 */
package com.dalnono.elnero.customicons.imex;

import java.util.ArrayList;
import java.util.List;

public class SelectableCategory implements Comparable<SelectableCategory> {
    private String _name;
    private List<SelectableIcon> _icons;
    private boolean _selected;

    public SelectableCategory(String name, boolean selected) {
        _name = name;
        _selected = selected;
    }

    public String getName() {
        return _name;
    }

    /**
     * The list is created on first call and returned live, so icons are added to the category
     * through this list.
     */
    public synchronized List<SelectableIcon> getIcons() {
        if (_icons == null)
            _icons = new ArrayList<>();
        return _icons;
    }
    
    /**
     * Returns a new list of the selected icons in their list order, which is empty when none are
     * selected. Later changes to the selection do not affect it.
     */
    public List<SelectableIcon> getSelectedIcons() {
        List<SelectableIcon> icons = new ArrayList<>();
        for(SelectableIcon selectableIcon : getIcons()) {
            if(selectableIcon.isSelected()) {
                icons.add(selectableIcon);
            }
        }
        return icons;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Uses only the name, in line with equals. A null name hashes to 13 * 7 + 0 = 91.
        hash = 13 * hash + (this._name != null ? this._name.hashCode() : 0);
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final SelectableCategory other = (SelectableCategory) obj;
        // Two null names count as equal, and a null name never equals a non-null one.
        if ((this._name == null) ? (other._name != null) : !this._name.equals(other._name)) {
            return false;
        }
        return true;
    }

    @Override
    public int compareTo(SelectableCategory o) {
        // Orders by case-sensitive String comparison of names, and requires both names to be
        // non-null.
        return _name.compareTo(o._name);
    }
}
