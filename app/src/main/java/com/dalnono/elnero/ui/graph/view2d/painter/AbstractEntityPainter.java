/*
 * Base painter that holds fixed name, display name, icon and priority values and frames each
 * entity paint. paint with a realizer calls onEntityPaintStart, which sets rendering hints, puts
 * the realizer into the shared context and records the zoom. It then calls the subclass paint and
 * finally onEntityPaintEnd, which resets interpolation and clears the context. Because one context
 * and one zoom field serve every call, an instance paints one realizer at a time. Before a graph
 * is painted, onGraphPaintStart inflates realizers when the view is zoomed in far enough and runs
 * update on each realizer.
 */
package com.dalnono.elnero.ui.graph.view2d.painter;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.view2d.EntityRealizerInflaterRegistry;
import com.dalnono.elnero.ui.graph.view2d.LightweightEntityRealizer;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.util.Collection;

import javax.swing.JComponent;

import org.openide.util.Exceptions;

import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.q;

public abstract class AbstractEntityPainter implements EntityPainter {
    public static final String LIST_VIEW_NAME = "ListView";
    private final String _name;
    private final String _displayName;
    private final String _icon;
    private final int _priority;
    private final EntityPaintContext _context = new EntityPaintContext();
    private double _zoom;
    private boolean _optimizationsEnabled = true;

    public AbstractEntityPainter(String name, String displayName, String icon, int priority) {
        _name = name;
        _displayName = displayName;
        _icon = icon;
        _priority = priority;
    }

    /**
     * The realizer in the context and the value from getZoom are set only between
     * onEntityPaintStart and onEntityPaintEnd.
     */
    public abstract void paint(Graphics2D g2D, EntityPaintContext context) throws Exception;

    @Override
    public String getName() {
        return _name;
    }

    @Override
    public String getDisplayName() {
        return _displayName;
    }

    @Override
    public int getPriority() {
        return _priority;
    }

    @Override
    public String getIcon() {
        return _icon;
    }

    @Override
    public JComponent createToolbarComponent(GraphID graphID) {
        return new EntityPainterButton(this, graphID);
    }

    @Override
    public void update(LightweightEntityRealizer realizer, boolean isInitialUpdate) {
        if (realizer.isInflated()) {
            // Labels are rebuilt through createLabels only while the realizer holds at most one
            // label; once it holds two or more, later updates leave them alone.
            if (realizer.labelCount() <= 1) {
                realizer.removeAllLabels();
                createLabels(realizer);
                realizer.updateLabels();
            }
        }

        // The size is recomputed only when flagged dirty, and the flag is cleared afterwards so
        // the next update skips it.
        if (realizer.isSizeDirty()) {
            updateSize(realizer);
            realizer.setSizeDirty(false);
        }
    }

    @Override
    public void paint(Graphics2D g2D, LightweightEntityRealizer realizer) throws Exception {
        onEntityPaintStart(realizer, g2D);
        paint(g2D, _context);
        onEntityPaintEnd(realizer, g2D);
    }

    protected double getZoom() {
        return _zoom;
    }

    protected void onEntityPaintStart(LightweightEntityRealizer realizer, Graphics2D g2D) {
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_BILINEAR);
        g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING,
                RenderingHints.VALUE_ANTIALIAS_ON);
        _context.setRealizer(realizer);
        _zoom = GraphicsUtils.getZoom(g2D);
    }

    protected void onEntityPaintEnd(LightweightEntityRealizer realizer, Graphics2D g2D) {
        // Antialiasing stays on; only interpolation goes back to nearest neighbour.
        g2D.setRenderingHint(RenderingHints.KEY_INTERPOLATION,
                RenderingHints.VALUE_INTERPOLATION_NEAREST_NEIGHBOR);
        _context.clear();
    }

    @Override
    public void onGraphPaintStart(GraphID graphID, Collection<BA> nodeRealizersToPaint, Collection<q> edgeRealizersToPaint) {
        SA graph = (SA) ElneroGraphManager.getWrapper(graphID).getGraph();
        U view = (U) graph.ñ();

        // update text
        boolean sloppy = view.getZoom() <= view.getPaintDetailThreshold();
        for (BA r : nodeRealizersToPaint) {
            if (r instanceof LightweightEntityRealizer) {
                LightweightEntityRealizer nr = (LightweightEntityRealizer) r;
                if (!sloppy) {
                    try {
                        EntityRealizerInflaterRegistry.getDefault()
                                .getOrCreateInflater(graphID).inflate(nr);
                    } catch (GraphStoreException ex) {
                        // A failed inflation is printed, and the realizer is still updated.
                        Exceptions.printStackTrace(ex);
                    }
                }

                this.update(nr, false);
            }
        }
    }

    @Override
    public void onGraphPaintEnd(GraphID graphID) {
        // nothing
    }

    @Override
    public void setOptimizationsEnabled(boolean optimizationsEnabled) {
        _optimizationsEnabled = optimizationsEnabled;
    }

    @Override
    public boolean isOptimizationsEnabled() {
        return _optimizationsEnabled;
    }
}
