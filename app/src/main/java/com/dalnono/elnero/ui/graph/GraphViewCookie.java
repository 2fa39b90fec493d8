/*
 * Node cookie through which a node exposes its graph view, overview component and view control
 * adapter.
 */
package com.dalnono.elnero.ui.graph;

import javax.swing.JComponent;

import org.openide.nodes.Node;

public interface GraphViewCookie extends Node.Cookie{
    public abstract GraphView getGraphView();
    public abstract JComponent getOverview();    
    public abstract ViewControlAdapter getViewControlAdapter();
}
