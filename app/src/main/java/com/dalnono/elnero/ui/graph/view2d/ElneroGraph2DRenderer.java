/*
 * Paints a graph view in two modes: a full pass (paint) and a sloppy pass (paintSloppy). Once
 * setGraphID has built the entity painter, node painter and VisiblePruner, each pass reads the
 * view's visible rectangle and has the pruner work out what is visible. It then brackets the
 * painting with onPaintStart/onPaintEnd and reports the elapsed time back to the pruner through
 * adjustPaintMax. When optimizations are on, link painting is degraded by how long the pass has
 * been running, and a one-shot timer later requests a detailed repaint. Exceptions are logged
 * rather than thrown, so one failing item does not stop the pass.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettings;
import com.dalnono.elnero.ui.graph.view2d.painter.EntityPainterSettingsEvent;
import com.dalnono.elnero.util.SmartExceptionFilterLogger;

import java.awt.Graphics2D;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;
import javax.swing.Timer;

import dalrarel.A.A.Y;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.V;
import dalrarel.A.J.Z;
import dalrarel.A.J.fA;
import dalrarel.A.J.q;

/**
 * Custom ElneroGraph renderer.
 *
 */
public class ElneroGraph2DRenderer extends Z {

    private static final Logger LOG = Logger.getLogger(ElneroGraph2DRenderer.class.getName());
    //Links painted within this many ms of the paint start are painted normally while the view moves
    private static final int NON_SLOPPY_DRAG_CUTOFF_LIMIT = 30;
    //Links painted within this many ms of the paint start are painted normally while the view is stationary
    private static final int NON_SLOPPY_STATIC_CUTOFF_LIMIT = NON_SLOPPY_DRAG_CUTOFF_LIMIT * 10;
    /**
     * The view being painted; the detailed-paint timer and the settings listener also repaint or
     * update it.
     */
    private final U _view;

    /**
     * Guards reads and writes of _graphID, which paint calls check through isGraphSetAndOpen.
     */
    private final Object GRAPH_ID_LOCK = new Object();
    private final boolean _pruneVisible;
    private GraphID _graphID;
    private EntityNodePainter _entityPainter;
    private EntityNodeCellRenderer _entityNodeCellRenderer;
    private V _nodePainter;
    /**
     * Visible rectangle from the end of the previous pass; isSame compares it with the current one
     * to tell a moving view from a stationary one. It is null before the first pass completes, so
     * the first pass counts as moving.
     */
    private Rectangle2D _previousVisibleRect2D;
    private Rectangle2D _visibleRect2D;
    /**
     * Start of the current pass; edge painting measures its elapsed time from this value to decide
     * whether to paint fast.
     */
    private long _paintStartTime;
    /**
     * These three counters are reset at the start of each full paint and only logged; the fast
     * count also decides whether to schedule a detailed repaint.
     */
    private int _linkPaintedNormal = 0;
    private int _linkPaintedFast = 0;
    private int _linkPaintedSloppy = 0;
    /**
     * True only for the one pass started by the detailed-paint timer; in that pass no link is
     * painted fast, and paint() clears it afterwards.
     */
    private boolean _paintDetailed = false;
    private final Timer _detailedPaintTimer;
    private final boolean _paintAnimations;
    private boolean _firstPaint = false;
    private VisiblePruner _visiblePruner;
    private boolean _optimizationsEnabled;

    /**
     * Initializes a new instance of the <code>ElneroGraph2DRenderer</code>
     * class.
     */
    public ElneroGraph2DRenderer(U view, boolean paintAnimations) {
        _pruneVisible = paintAnimations;
        _view = view;
        _paintAnimations = paintAnimations;

        // The delay of 1000 ms set here is replaced by setInitialDelay in paint() before each
        // restart.
        _detailedPaintTimer = new Timer(1000, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _paintDetailed = true;
                _view.repaint();
            }
        });
        // One-shot: each firing triggers a single detailed repaint.
        _detailedPaintTimer.setRepeats(false);
    }

    /**
     * Builds the painters and the pruner for the graph, then publishes the graph ID last under the
     * lock. Until that first assignment, isGraphSetAndOpen returns false and paint calls exit
     * before touching the painters.
     */
    public void setGraphID(final GraphID graphID) {
        EntityRealizerInflater inflater = EntityRealizerInflaterRegistry.getDefault().getOrCreateInflater(graphID);
        _entityPainter = new EntityNodePainter(graphID, inflater, _paintAnimations);
        _entityNodeCellRenderer = new EntityNodeCellRenderer(graphID, inflater);

        // Node painter used only for collection nodes in paint(Graphics2D, BA); its hot spots are
        // suppressed.
        _nodePainter = new V(_entityNodeCellRenderer, new EmptyNodeMap()) {
            public void paintHotSpots(BA context, Graphics2D g2D) {
                //do nothing
            }
        };
        // On a settings change for this graph, deflates all inflated realizers so the view update
        // rebuilds them with the new settings.
        final PropertyChangeListener painterSettingsListener = new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                EntityPainterSettingsEvent event = (EntityPainterSettingsEvent) evt.getNewValue();
                if (graphID.equals(event.getGraphID())) {
                    inflater.deflateAll();
                    _view.updateView();
                }
            }
        };
        EntityPainterSettings.getDefault().addPropertyChangeListener(painterSettingsListener);
        // Unregisters both listeners when this graph closes, so the settings listener does not
        // outlive the graph.
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent evt) {
                if ("graphClosing".equals(evt.getPropertyName())) {
                    GraphID closedGraphID = (GraphID) evt.getNewValue();
                    if (closedGraphID.equals(graphID)) {
                        EntityPainterSettings.getDefault().removePropertyChangeListener(painterSettingsListener);
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    }
                }
            }
        });

        _visiblePruner = new VisiblePruner(graphID, this, _view);

        // Requests a single graph-showing notification after the next visible paint.
        _firstPaint = true;
        synchronized (GRAPH_ID_LOCK) {
            _graphID = graphID;
        }
    }

    @Override
    public void paintSloppy(Graphics2D gfx, SA graph) {
	// Returns before any painter use when no graph is set or it is not open.
	if(!isGraphSetAndOpen()){
            return;
        }
        try {
            // Cached for this pass; the per-item paint methods read the field instead of asking
            // the painter again.
            _optimizationsEnabled = isOptimizationsEnabled();

            _visibleRect2D = _view.getVisibleRect2D();
            calculateVisible(graph);

            _paintStartTime = System.currentTimeMillis();

            // The pruner's visible lists are copied before painting.
            List<q> edgesToPaint = new ArrayList<q>(_visiblePruner.getVisibleEdges());
            List<BA> nodesToPaint = new ArrayList<BA>(_visiblePruner.getVisibleNodes());

            LinkEdgeRealizer.onPaintStart(edgesToPaint, false);
            _entityPainter.onPaintStart(nodesToPaint, edgesToPaint);
            // Without optimizations the superclass paints the whole graph; otherwise only the
            // pruned items are painted, edges first so nodes are drawn over them.
            if (!_optimizationsEnabled) {
                super.paintSloppy(gfx, graph);
            } else {
                for (q realizer : edgesToPaint) {
                    paintSloppy(gfx, realizer);
                }
                for (BA realizer : nodesToPaint) {
                    paintSloppy(gfx, realizer);
                }
            }
            _entityPainter.onPaintEnd();

            int paintTime = (int) (System.currentTimeMillis() - _paintStartTime);

            LOG.log(Level.FINE, "Paint time: {0}ms", paintTime);
            LOG.log(Level.FINEST, "{0}/{1} edges painted", new Object[]{edgesToPaint.size(), graph.Ã()});
            LOG.log(Level.FINEST, "{0}/{1} nodes painted", new Object[]{nodesToPaint.size(), graph.Ê()});

            // Stored only after painting, so the next pass compares its rectangle with this one.
            _previousVisibleRect2D = _visibleRect2D;
            _visiblePruner.adjustPaintMax(paintTime);
        } catch (Exception ex) {
            SmartExceptionFilterLogger.getDefault().log(getClass(), ex);
        }
        // Runs even when painting threw, but not after the early return.
        checkFirstPaint();
    }

    @Override
    public void paint(Graphics2D g2D, SA graph) {
	if(!isGraphSetAndOpen()){
            return;
        }
        try {
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            // A second openness check through the graph store itself.
            if(!graphStore.isOpen()){
                return;
            }
            _optimizationsEnabled = isOptimizationsEnabled();

            _visibleRect2D = _view.getVisibleRect2D();
            calculateVisible(graph);

            // A new full paint cancels any pending detailed repaint; it is rescheduled below only
            // if this pass still painted links fast.
            _detailedPaintTimer.stop();
            _linkPaintedNormal = 0;
            _linkPaintedFast = 0;
            _linkPaintedSloppy = 0;

            _paintStartTime = System.currentTimeMillis();

            List<q> visibleEdges = new ArrayList<q>(_visiblePruner.getVisibleEdges());
            List<BA> visibleNodes = new ArrayList<BA>(_visiblePruner.getVisibleNodes());

            LinkEdgeRealizer.onPaintStart(visibleEdges, true);
            _entityPainter.onPaintStart(visibleNodes, visibleEdges);
            if (!_optimizationsEnabled) {
                super.paint(g2D, graph);
            } else {
                for (q realizer : visibleEdges) {
                    paint(g2D, realizer);
                }
                for (BA realizer : visibleNodes) {
                    paint(g2D, realizer);
                }
            }
            _entityPainter.onPaintEnd();

            int paintTime = (int) (System.currentTimeMillis() - _paintStartTime);

            LOG.log(Level.FINE, "Paint time: {0}ms", paintTime);
            LOG.log(Level.FINE, "Links painted normal: {0} fast: {1} sloppy: {2}", new Object[]{_linkPaintedNormal, _linkPaintedFast, _linkPaintedSloppy});

            // Example: an 80 ms pass with some fast links schedules a detailed repaint after 800
            // ms. A detailed pass never schedules another, which stops repaint loops.
            if (!_paintDetailed && _linkPaintedFast > 0) {
                _detailedPaintTimer.setInitialDelay(paintTime * 10);
                _detailedPaintTimer.restart();
            }
            _paintDetailed = false;

            _previousVisibleRect2D = _visibleRect2D;
            _visiblePruner.adjustPaintMax(paintTime);
        } catch (Exception ex) {
            SmartExceptionFilterLogger.getDefault().log(getClass(), ex);
        }
        checkFirstPaint();
    }

    private void checkFirstPaint() {
        // Fires only once per setGraphID, and only after a paint while the view is visible.
        // invokeLater delivers the event after the current paint returns.
        if (_firstPaint && _view.isVisible()) {
            LOG.log(Level.FINE, "First paint {0}", _graphID);
            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    GraphLifeCycleManager.getDefault().fireGraphShowing(_graphID);
                }
            });
            _firstPaint = false;
        }
    }

    private boolean isGraphSetAndOpen() {
        boolean graphSetAndOpen = false;
        synchronized (GRAPH_ID_LOCK) {
            try {
                // A GraphStoreException leaves the result false, so paint calls skip the pass.
                graphSetAndOpen = (_graphID != null && GraphStoreRegistry.getDefault().isExistingAndOpen(_graphID));
            } catch (GraphStoreException ex) {
                SmartExceptionFilterLogger.getDefault().log(getClass(), ex);
            }
        }
        return graphSetAndOpen;
    }

    @Override
    protected void paint(Graphics2D g2D, q er) {
        try {
            if (!_optimizationsEnabled) {
                super.paint(g2D, er);
                return;
            }
            LinkEdgeRealizer realizer = (LinkEdgeRealizer) er;
            long timeDiff = System.currentTimeMillis() - _paintStartTime;
            boolean isSameVisibleRect = isSame(_visibleRect2D, _previousVisibleRect2D);
            // Fast means the pass has run past 30 ms while the view moved, or past 300 ms while it
            // stayed still. Example: a link reached 45 ms into a pass while panning is painted
            // fast, but painted normally if the view is unchanged.
            boolean paintFast = !_paintDetailed && ((!isSameVisibleRect && timeDiff > NON_SLOPPY_DRAG_CUTOFF_LIMIT)
                    || (isSameVisibleRect && timeDiff > NON_SLOPPY_STATIC_CUTOFF_LIMIT));

            BA targetRealizer = er.getTargetRealizer();
            BA sourceRealizer = er.getSourceRealizer();
            // If neither end node has a corner inside the visible rectangle, the link is painted
            // sloppily whatever the time.
            if (!(viewContains(targetRealizer)
                    || viewContains(sourceRealizer))) {
                _linkPaintedSloppy++;
                paintSloppy(g2D, er);
            } else {
                realizer.beforePaint();
                fA lineType = er.getLineType();
                if (paintFast) {
                    // Temporarily swaps in a line type built from the same width truncated to int;
                    // the original is restored right after painting.
                    er.setLineType(fA.B((int) lineType.getLineWidth(), (byte) 0));
                    _linkPaintedFast++;
                } else {
                    _linkPaintedNormal++;
                }
                super.paint(g2D, er);
                if (paintFast) {
                    er.setLineType(lineType);
                }
            }
        } catch (Exception ex) {
            SmartExceptionFilterLogger.getDefault().log(getClass(), ex);
        }
    }

    protected void paint(Graphics2D g2D, BA nr) {
        try {
            _entityPainter.paint(nr, g2D);
            // The extra collection-node painting happens only with optimizations on, components
            // shown, the node not being edited and the collection editor enabled.
            if (_optimizationsEnabled && CollectionNodeUtils.isCollectionNode(nr) && CollectionNodeUtils.isShowComponents(_view) && !isEditing(nr)) {
                if (_entityPainter.isCollectionNodeEditorEnabled()) {
                    _nodePainter.paint(nr, g2D);
                }
            }
        } catch (Exception ex) {
            SmartExceptionFilterLogger.getDefault().log(getClass(), ex);
        }
    }

    /**
     * Exposes the superclass intersection test to code in this package.
     */
    boolean intersectsRegion(q er, Rectangle2D region) {
        return super.intersects(er, region);
    }

    boolean intersectsRegion(BA nr, Rectangle2D region) {
        return super.intersects(nr, region);
    }

    @Override
    protected void paintSloppy(Graphics2D gfx, q er) {
        try {
            super.paintSloppy(gfx, er);
        } catch (Exception ex) {
            SmartExceptionFilterLogger.getDefault().log(getClass(), ex);
        }
    }

    protected void paintSloppy(Graphics2D g2D, BA nr) {
        try {
            _entityPainter.paintSloppy(nr, g2D);
        } catch (Exception ex) {
            SmartExceptionFilterLogger.getDefault().log(getClass(), ex);
        }
    }

    public boolean isPruneVisible() {
        return _pruneVisible;
    }

    /**
     * True if any of the four corners of the node's bounds lies inside the visible rectangle. A
     * node that covers the whole view with all corners outside returns false.
     */
    private boolean viewContains(BA nodeRealizer) {
        double coordXMin = nodeRealizer.getX();
        double coordYMin = nodeRealizer.getY();
        double coordXMax = coordXMin + nodeRealizer.getWidth();
        double coordYMax = coordYMin + nodeRealizer.getHeight();

        return _visibleRect2D.contains(coordXMin, coordYMax)
                || _visibleRect2D.contains(coordXMin, coordYMin)
                || _visibleRect2D.contains(coordXMax, coordYMax)
                || _visibleRect2D.contains(coordXMax, coordYMin);
    }

    /**
     * Same reference, including both null, counts as equal; exactly one null does not. Otherwise
     * all four bounds must agree within 1e-6.
     */
    private boolean isSame(Rectangle2D left, Rectangle2D right) {
        if (left == right) {
            return true;
        }
        if (left == null || right == null) {
            return false;
        }
        return isClose(left.getMinX(), right.getMinX())
                && isClose(left.getMaxX(), right.getMaxX())
                && isClose(left.getMinY(), right.getMinY())
                && isClose(left.getMaxY(), right.getMaxY());
    }

    private boolean isClose(double left, double right) {
        return Math.abs(left - right) < 0.000001;
    }

    private boolean isEditing(BA nr) {
        // Reads the boolean stored for this node under the "IS_EDITING_DPKEY" key.
        Y node = nr.getNode();
        return node.H().B("IS_EDITING_DPKEY").getBool(node);
    }

    public boolean isOptimizationsEnabled() {
        return _entityPainter.isOptimizationsEnabled();
    }

    /**
     * Nodes are computed before edges on every pass.
     */
    private void calculateVisible(SA graph) {
        _visiblePruner.calculateVisibleNodes(graph, _visibleRect2D);
        _visiblePruner.calculateVisibleEdges(graph, _visibleRect2D);
    }
}
