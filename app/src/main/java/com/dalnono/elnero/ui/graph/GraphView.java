/*
 * Contract for a displayed graph view: its view graph, centering on a node or edge, zoom, fitting
 * the content, its Swing component and custom properties, plus freezing and layout.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.graph.GraphFreezable;

import javax.swing.JComponent;

import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.J.SA;

public interface GraphView extends GraphFreezable, LayoutView {
    SA getViewGraph();
    void center(Y node);
    void center(H edge);
    double getZoom();
    void setZoom(double zoom);
    void fitContent();
    
    JComponent getViewControl();
    CustomProperties getCustomProperties();
}
