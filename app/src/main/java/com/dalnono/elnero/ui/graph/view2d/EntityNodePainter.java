/*
 * Paints entity nodes for one graph by handing each realizer to the EntityPainter that
 * EntityPainterSettings returns for that graph ID, while keeping an EntityRealizerInflater in step
 * with each paint pass. onPaintStart and onPaintEnd bracket a pass, notifying the inflater first
 * and then the painter. Between them, paintNode inflates the realizer unless painting sloppily,
 * updates it, and then draws it either fully or in the cheap sloppy form.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainter;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;

import java.awt.Graphics2D;
import java.util.Collection;

import org.openide.util.Exceptions;

import dalrarel.A.J.BA;
import dalrarel.A.J.G;
import dalrarel.A.J.q;

public class EntityNodePainter extends G{
    private final GraphID _graphID;
    private final EntityRealizerInflater _inflater;
    /**
     * Only the sloppy path reads this flag; full painting ignores it.
     */
    private final boolean _paintAnimations;
    
    public EntityNodePainter(GraphID graphID, EntityRealizerInflater inflater, boolean paintAnimations){
        _graphID = graphID;
        _inflater = inflater;
        _paintAnimations = paintAnimations;
    }

    /**
     * The inflater is told first, so per-paint state exists before the painter starts.
     */
    public void onPaintStart(Collection<BA> nodeRealizersToPaint, Collection<q> edgeRealizersToPaint) {
        _inflater.onPaintStart();
        // The painter is looked up again on every call instead of being stored, so each hook uses
        // whatever the settings return for this graph at that moment.
        EntityPainter painter = EntityPainterSettings.getDefault().getEntityPainter(_graphID);
        painter.onGraphPaintStart(_graphID, nodeRealizersToPaint, edgeRealizersToPaint);
    }

    /**
     * The end hooks mirror onPaintStart in the same order.
     */
    public void onPaintEnd() {
        _inflater.onPaintEnd();
        EntityPainter painter = EntityPainterSettings.getDefault().getEntityPainter(_graphID);
        painter.onGraphPaintEnd(_graphID);
    }

    public boolean isOptimizationsEnabled() {
        return EntityPainterSettings.getDefault().getEntityPainter(_graphID).isOptimizationsEnabled();
    }

    public boolean isCollectionNodeEditorEnabled() {
        EntityPainter painter = EntityPainterSettings.getDefault().getEntityPainter(_graphID);
        return painter.isCollectionNodeEditorEnabled();
    }

    protected void paintNode(BA nr, Graphics2D g2d, boolean sloppy) {
        try{
            // A realizer of any other type throws ClassCastException here, which the catch below
            // reports, and that node is then not drawn.
            LightweightEntityRealizer realizer = (LightweightEntityRealizer)nr;
            EntityPainter painter = EntityPainterSettings.getDefault().getEntityPainter(_graphID);
            // Sloppy painting skips inflation, so cheap zoomed-out rendering never builds full
            // node state.
            if(!sloppy){
                _inflater.inflate(realizer);
            }
            // The update runs in both modes, before either kind of painting.
            painter.update(realizer, false);
            if(sloppy){
                painter.paintSloppy(g2d, realizer, _paintAnimations);
            }
            else{
                painter.paint(g2d, realizer);
            }
        }
        catch(Exception ex){
            // The exception is printed instead of rethrown, so a failure on one node never leaves
            // paintNode.
            Exceptions.printStackTrace(ex);
        }
    }
}
