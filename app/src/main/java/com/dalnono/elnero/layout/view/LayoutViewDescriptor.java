package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;
import com.dalnono.elnero.ui.graph.view2d.Graph2DViewDescriptor;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;

import dalrarel.A.J.BA;

/**
 * Registers the layout view (the graph view with the layout toolbar and the entity painter
 * buttons) with the graph view framework. It is the graph's one 2D view: its name is the "Main"
 * view under which entity centers are stored, and it comes before the list view (sub-component 1
 * of the graph window, see ListViewButton).
 */
public class LayoutViewDescriptor extends Graph2DViewDescriptor.ReadWrite {
    private static final long serialVersionUID = 1L;

    @Override
    public String getDisplayName() {
        return "Graph View";
    }

    @Override
    public int getPosition() {
        // Orders this view among the graph window's views; it must stay ahead of the list view.
        return 50;
    }

    @Override
    public String getName() {
        return "Main";
    }

    @Override
    public String getIconResource() {
        return "com/dalnono/elnero/layout/resources/LayoutBlock.png";
    }

    @Override
    public BA createDefaultNodeRealizer() {
        // A new realizer on each call.
        return new LightweightEntityRealizer();
    }

    @Override
    public ViewControlAdapter createComponent(GraphID graphID) {
        // A new adapter on each call, bound to the given graph.
        return new LayoutViewAdapter(graphID);
    }
}
