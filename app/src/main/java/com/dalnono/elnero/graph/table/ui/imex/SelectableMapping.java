/*
 * Pairs a mapping with a mutable check flag that the config and its tree node share, and orders
 * these pairs by mapping name.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.graph.table.TabularGraph;

public class SelectableMapping implements Comparable<SelectableMapping>{
    private final TabularGraph _mapping;
    private boolean _selected;

    public SelectableMapping(TabularGraph mapping, boolean isSelected) {
        _mapping = mapping;
        _selected = isSelected;
    }

    public TabularGraph getMapping() {
        return _mapping;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean isSelected) {
        _selected = isSelected;
    }

    @Override
    public int compareTo(SelectableMapping o) {
        String left = _mapping.getName();
        String right = o.getMapping().getName();
        
        // This is plain String ordering, so it is case-sensitive: "Zeta" sorts before "alpha"
        // because uppercase letters come first.
        return left.compareTo(right);
    }
    
}
