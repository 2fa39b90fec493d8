package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.GraphID;

import dalrarel.A.J.I;

/**
 * Describes a view of a graph and creates its component.
 *
 * @see ViewControlAdapter
 */
public interface ViewDescriptor {
    String getDisplayName();
    String getName();
    String getIconResource();
    
    /**
     * Called with the graph the view should display; each call creates a new component.
     */
    ViewControlAdapter createComponent(GraphID graphID);

    /**
     * Used to order views relative to each other.
     */
    int getPosition();

    boolean showPalette();

    /**
     * Creates the filter that decides which nodes and edges this view shows.
     * @return Filter for visible nodes and edges
     */
    I._Q createViewFilter();
}
