/*
 * Contract for a pluggable node renderer. A painter names and ranks itself for selection, supplies
 * a toolbar control per graph, builds labels and sizes for a realizer, and paints it in a full, a
 * sloppy and a hot-spot pass. It is told when a graph paint begins, along with the realizers about
 * to be drawn, and when it ends.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;

import java.awt.Graphics2D;
import java.util.Collection;

import javax.swing.JComponent;

import dalrarel.A.J.BA;
import dalrarel.A.J.q;

public interface EntityPainter {
    String getName();
    String getDisplayName();
    String getIcon();
    /**
     * Ordering key; EntityPainterComparator puts lower values first.
     */
    int getPriority();

    JComponent createToolbarComponent(GraphID graphID);

    void update(LightweightEntityRealizer realizer, boolean handleProperties);

    void createLabels(LightweightEntityRealizer realizer);
    void updateSize(LightweightEntityRealizer realizer);
    void paintSloppy(Graphics2D g, LightweightEntityRealizer realizer, boolean slow) throws Exception;
    void paint(Graphics2D g, LightweightEntityRealizer realizer) throws Exception;
    void paintHotSpot(Graphics2D g, LightweightEntityRealizer realizer) throws Exception;
    
    void onGraphPaintStart(GraphID graphID, Collection<BA> nodeRealizers, Collection<q> edgeRealizers);
    void onGraphPaintEnd(GraphID graphID);
    
    void setOptimizationsEnabled(boolean enabled);
    boolean isOptimizationsEnabled();
    
    boolean isCollectionNodeEditorEnabled();
}
