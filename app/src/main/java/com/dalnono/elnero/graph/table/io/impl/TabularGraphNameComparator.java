/*
 * Orders graphs alphabetically by name, ignoring case, so "alpha" comes before "Beta".
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.TabularGraph;

import java.util.Comparator;

/**
 * Compares graphs by name.
 *
 */
public class TabularGraphNameComparator implements Comparator<TabularGraph> {

    @Override
    public int compare(TabularGraph g1, TabularGraph g2) {
        return g1.getName().compareToIgnoreCase(g2.getName());
    }
    
}
