/*
 * Orders graphs by saved date, newest first, because the second graph's date is compared to the
 * first's.
 */
package com.dalnono.elnero.graph.table.io.impl;

import com.dalnono.elnero.graph.table.TabularGraph;

import java.util.Comparator;

/**
 * Compares graphs by saved date.
 *
 */
public class TabularGraphSavedDateComparator implements Comparator<TabularGraph> {

    @Override
    public int compare(TabularGraph g1, TabularGraph g2) {
        return g2.getSavedDate().compareTo(g1.getSavedDate());
    }
    
}
