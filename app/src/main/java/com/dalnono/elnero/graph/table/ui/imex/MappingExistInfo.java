/*
 * Answers two questions for the tree nodes: whether a mapping's name is already in the default
 * registry, checked at the time of the call, and whether the given mapping object is itself
 * flagged read-only.
 */
package com.dalnono.elnero.graph.table.ui.imex;

import com.dalnono.elnero.graph.table.MappingRegistry;
import com.dalnono.elnero.graph.table.TabularGraph;

class MappingExistInfo {
    public boolean exist(TabularGraph mapping) {
        if (MappingRegistry.getDefault().contains(mapping.getName())) {
            return true;
        }
        return false;
    }
    
    public boolean isReadOnly(TabularGraph mapping) {
        if (mapping.isReadOnly()) {
            return true;
        }
        return false;
    }
}
