/*
 * Decides which node and edge realizers of a 2D view are painted, capping their number with a
 * budget that follows paint time and zoom. The constructor seeds two wrapper sets from the current
 * graph. It registers a graph listener that adds and removes wrappers as nodes and edges come and
 * go, plus a lifecycle listener that detaches it when the graph closes. Each calculate call clears
 * and refills its visible set and records whether the cap cut it short. adjustPaintMax reads those
 * flags with the last paint time to move the budget. The listeners and public methods all lock the
 * pruner instance.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphLifeCycleManager;

import java.awt.geom.Rectangle2D;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import dalrarel.A.A.C;
import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.A.__;
import dalrarel.A.J.BA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;
import dalrarel.A.J.q;

class VisiblePruner {
    private static final Logger LOG = Logger.getLogger(VisiblePruner.class.getName());
    private static final int MAX_PAINT_TIME = 100;
    private static final int MAX_ADJUST_FACTOR = 1;
    private static final int MAX_EDGES_TO_PAINT_FACTOR = 3;
    private static final int MAX_NODE_MAX = 50000;
    private static final int MAX_NODE_MIN = 100;
    private static final int ACTUAL_MIN_NODES = 2000;
    private static final double ZOOM_MAX_FACTOR = 10.0;
    private final ElneroGraph2DRenderer _renderer;
    private final U _view;
    /**
     * Node budget, starting at 400 and clamped by adjustPaintMax to 100..50000; node passes use at
     * least 2000 and edge passes three times this value.
     */
    private int _maxNodesToPaint;
    private final Set<BA> _visibleNodes;
    private final Set<q> _visibleEdges;
    /**
     * Set by the last calculate pass when it stopped at its cap with realizers left over; read by
     * adjustPaintMax.
     */
    private boolean _hadToPruneNodes;
    private boolean _hadToPruneEdges;
    /**
     * Hold a wrapper for every realizer in the graph; they are HashSets, so iteration order, and
     * therefore which realizers survive a cap, follows the wrappers' hash values.
     */
    private final Set<HashedEdgeRealizer> _sortedEdgeRealizers;
    private final Set<HashedNodeRealizer> _sortedNodeRealizers;

    public VisiblePruner(GraphID graphID, ElneroGraph2DRenderer renderer, U view) {
        this._maxNodesToPaint = 400;
        this._visibleNodes = new HashSet<>();
        this._visibleEdges = new HashSet<>();
        this._hadToPruneNodes = false;
        this._hadToPruneEdges = false;
        this._sortedEdgeRealizers = new HashSet<>();
        this._sortedNodeRealizers = new HashSet<>();
        this._renderer = renderer;
        this._view = view;
        final SA graph2D = this._view.getGraph2D();
        PruneGraphListener listener = new PruneGraphListener();
        // The listener stays attached until GraphCloseListener sees this graph closing; wrappers
        // compare by realizer, so a realizer reported by an event and also found by the initial
        // scan is stored once when its hash agrees.
        graph2D.A(listener);
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(new GraphCloseListener(graphID, graph2D, listener));
        this.addInitialNodes(graph2D);
        this.addInitialEdges(graph2D);
    }

    /**
     * Returns the field itself rather than a copy, so its contents are cleared and refilled by the
     * next calculateVisibleEdges call.
     */
    public synchronized Set<q> getVisibleEdges() {
        return this._visibleEdges;
    }

    public synchronized Set<BA> getVisibleNodes() {
        return this._visibleNodes;
    }

    /**
     * The && binds first: the budget moves when a pass was pruned and painting took under 10 ms,
     * or whenever painting took over 10 ms; exactly 10 ms never changes it. It moves by 100 minus
     * paint time, so budget 400 with 40 ms becomes 460 and with 250 ms becomes 250, then it is
     * clamped to 100..50000.
     */
    public synchronized void adjustPaintMax(int paintTime) {
        if ((this._hadToPruneNodes || this._hadToPruneEdges) && (double)paintTime < 10.0 || (double)paintTime > 10.0) {
            long timeDiff = 100 - paintTime;
            this._maxNodesToPaint = (int)((long)this._maxNodesToPaint + timeDiff * 1L);
            this._maxNodesToPaint = Math.min(this._maxNodesToPaint, 50000);
            this._maxNodesToPaint = Math.max(this._maxNodesToPaint, 100);
            LOG.finer("Max adjusted");
        }
    }

    public synchronized void calculateVisibleNodes(SA graph, Rectangle2D visibleRect2D) {
        double zoom = this._view.getZoom();
        this._hadToPruneNodes = false;
        this._visibleNodes.clear();
        List visibleNodes = new LinkedList();
        // The node cap never drops below 2000, however low the adaptive budget falls.
        int max = Math.max(2000, this._maxNodesToPaint);
        LOG.log(Level.FINER, "Max nodes: {0}", max);
        // Below zoom 0.9 the cap is scaled by 10 - 10*zoom: at zoom 0.5 a cap of 2000 becomes
        // 10000, at 0.1 it becomes 18000, and just under 0.9 it stays about the same.
        if (zoom < 0.9) {
            // allow more nodes the further the view is zoomed out
            max = (int)((double)max * (-10.0 * zoom + 10.0));
            LOG.log(Level.FINER, "Max nodes: {0} (zoom accounted)", max);
        }
        // The cap is checked before each realizer, so the prune flag is set only when at least one
        // more realizer remains after max were accepted; a set that ends exactly at max leaves it
        // false.
        for (HashedNodeRealizer nodeRealizer : this._sortedNodeRealizers) {
            if (visibleNodes.size() >= max) {
                this._hadToPruneNodes = true;
                break;
            }
            BA realizer = nodeRealizer.getRealizer();
            // With view pruning off in the renderer, every realizer is accepted until the cap is
            // reached.
            if (this._renderer.isPruneVisible() && !this._renderer.intersectsRegion(realizer, visibleRect2D)) continue;
            visibleNodes.add(realizer);
        }
        this._visibleNodes.addAll(visibleNodes);
    }

    public synchronized void calculateVisibleEdges(SA graph, Rectangle2D visibleRect2D) {
        double zoom = this._view.getZoom();
        this._hadToPruneEdges = false;
        this._visibleEdges.clear();
        List visibleEdges = new LinkedList();
        // Edges get three times the budget with no 2000 floor, so budget 400 gives 1200, or 6000
        // at zoom 0.5.
        int max = this._maxNodesToPaint * 3;
        LOG.log(Level.FINER, "Max edges: {0}", max);
        if (zoom < 0.9) {
            max = (int)((double)max * (-10.0 * zoom + 10.0));
            LOG.log(Level.FINER, "Max edges: {0} (zoom accounted)", max);
        }
        // Endpoint filtering applies only when the option is on and the graph holds more edges
        // than the configured threshold, 10000 by default.
        boolean checkEndpointsInView = VisiblePrunerOptions.isHidePassthroughEdges() && this._sortedEdgeRealizers.size() > VisiblePrunerOptions.getStartHidingEdgesCount();
        // edges crossing the view with both endpoints outside it; only some of them are added at the end
        LinkedList<q> endPointsNotInView = new LinkedList<>();
        for (HashedEdgeRealizer edgeRealizer : this._sortedEdgeRealizers) {
            if (visibleEdges.size() >= max) {
                this._hadToPruneEdges = true;
                break;
            }
            q realizer = edgeRealizer.getRealizer();
            boolean mustAdd = true;
            if (this._renderer.isPruneVisible()) {
                // If the source point is in view the edge falls through to the normal intersection
                // test; otherwise an in-view target does the same, and an edge with both points
                // outside is deferred if it still crosses the view or dropped if not.
                if (checkEndpointsInView) {
                    boolean sourceInView = visibleRect2D.contains(realizer.getSourceIntersection());
                    if (!sourceInView) {
                        boolean inView = visibleRect2D.contains(realizer.getTargetIntersection());
                        mustAdd = inView;
                        if (!inView && this._renderer.intersectsRegion(realizer, visibleRect2D)) {
                            endPointsNotInView.add(realizer);
                            continue;
                        }
                    }
                }
                if (mustAdd) {
                    mustAdd = this._renderer.intersectsRegion(realizer, visibleRect2D);
                }
            }
            if (!mustAdd) continue;
            visibleEdges.add(realizer);
        }
        this._visibleEdges.addAll(visibleEdges);
        // Deferred edges fill half of the room left under the cap, taken from the front of the
        // list: with max 1200, 1000 visible and 300 deferred, toAdd is min(300, 200) = 200, halved
        // to 100; a room or list of one yields none.
        if (this._visibleEdges.size() < max && !endPointsNotInView.isEmpty()) {
            int toAdd = Math.min(endPointsNotInView.size(), max - this._visibleEdges.size());
            if ((toAdd /= 2) > 0) {
                this._visibleEdges.addAll(endPointsNotInView.subList(0, toAdd));
            }
        }
    }

    private void addInitialNodes(SA graph2D) {
        LinkedList<HashedNodeRealizer> nodeRealizers = new LinkedList<HashedNodeRealizer>();
        E nodes = graph2D.¤();
        while (nodes.ok()) {
            Y node = nodes.B();
            BA realizer = this._view.getGraph2D().f(node);
            nodeRealizers.add(new HashedNodeRealizer(realizer));
            nodes.next();
        }
        this._sortedNodeRealizers.addAll(nodeRealizers);
    }

    private void addInitialEdges(SA graph2D) {
        LinkedList<HashedEdgeRealizer> edgeRealizers = new LinkedList<HashedEdgeRealizer>();
        Z edges = graph2D.u();
        while (edges.ok()) {
            H edge = edges.D();
            q realizer = this._view.getGraph2D().X(edge);
            edgeRealizers.add(new HashedEdgeRealizer(realizer));
            edges.next();
        }
        this._sortedEdgeRealizers.addAll(edgeRealizers);
    }

    /**
     * Wraps a node realizer with a hash fixed at construction, the paint hash for
     * LightweightEntityRealizer and the realizer's own hashCode otherwise. Equality compares the
     * realizers, so the HashSet finds an entry on removal only while the freshly computed hash
     * equals the stored one.
     */
    private class HashedNodeRealizer {
        private final BA _realizer;
        private final int _hash;

        public HashedNodeRealizer(BA realizer) {
            this._realizer = realizer;
            if (realizer instanceof LightweightEntityRealizer) {
                LightweightEntityRealizer entityRealizer = (LightweightEntityRealizer)realizer;
                this._hash = entityRealizer.getPaintHash();
            } else {
                this._hash = realizer.hashCode();
            }
        }

        public BA getRealizer() {
            return this._realizer;
        }

        @Override
        public int hashCode() {
            return this._hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            HashedNodeRealizer other = (HashedNodeRealizer)obj;
            return Objects.equals(this._realizer, other._realizer);
        }
    }

    /**
     * Edge counterpart of HashedNodeRealizer, taking its fixed hash from getPaintHash for
     * LinkEdgeRealizer.
     */
    private class HashedEdgeRealizer {
        private final q _realizer;
        private final int _hash;

        public HashedEdgeRealizer(q realizer) {
            this._realizer = realizer;
            if (realizer instanceof LinkEdgeRealizer) {
                LinkEdgeRealizer linkEdgeRealizer = (LinkEdgeRealizer)realizer;
                this._hash = linkEdgeRealizer.getPaintHash();
            } else {
                this._hash = realizer.hashCode();
            }
        }

        public q getRealizer() {
            return this._realizer;
        }

        @Override
        public int hashCode() {
            return this._hash;
        }

        @Override
        public boolean equals(Object obj) {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (this.getClass() != obj.getClass()) {
                return false;
            }
            HashedEdgeRealizer other = (HashedEdgeRealizer)obj;
            return Objects.equals(this._realizer, other._realizer);
        }
    }

    private class PruneGraphListener
    implements __ {
        private PruneGraphListener() {
        }

        /**
         * Runs under the pruner's lock so the realizer sets never change in the middle of a
         * calculate pass; event types other than 0, 1, 2 and 4 are ignored.
         */
        public void onGraphEvent(C e) {
            VisiblePruner visiblePruner = VisiblePruner.this;
            synchronized (visiblePruner) {
                byte type = e.C();
                // types 1 and 4 add and remove edges, types 0 and 2 add and remove nodes
                if (type == 1 || type == 4) {
                    H edge = (H)e.A();
                    q realizer = VisiblePruner.this._view.getGraph2D().X(edge);
                    if (type == 1) {
                        // Each add or remove builds a fresh wrapper for the realizer the view maps
                        // the element to at event time; set semantics make a repeated add, or a
                        // remove of an absent entry, a no-op.
                        VisiblePruner.this._sortedEdgeRealizers.add(VisiblePruner.this.new HashedEdgeRealizer(realizer));
                    } else if (type == 4) {
                        VisiblePruner.this._sortedEdgeRealizers.remove(VisiblePruner.this.new HashedEdgeRealizer(realizer));
                    }
                } else if (type == 0 || type == 2) {
                    Y node = (Y)e.A();
                    BA realizer = VisiblePruner.this._view.getGraph2D().f(node);
                    if (type == 0) {
                        VisiblePruner.this._sortedNodeRealizers.add(VisiblePruner.this.new HashedNodeRealizer(realizer));
                    } else if (type == 2) {
                        VisiblePruner.this._sortedNodeRealizers.remove(VisiblePruner.this.new HashedNodeRealizer(realizer));
                    }
                }
            }
        }
    }

    private class GraphCloseListener
    implements PropertyChangeListener {
        private final GraphID _graphID;
        private final SA _graph2D;
        private final PruneGraphListener _listener;

        public GraphCloseListener(GraphID graphID, SA graph2D, PruneGraphListener listener) {
            this._graphID = graphID;
            this._graph2D = graph2D;
            this._listener = listener;
        }

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            VisiblePruner visiblePruner = VisiblePruner.this;
            synchronized (visiblePruner) {
                if ("graphClosing".equals(evt.getPropertyName())) {
                    GraphID closedGraphID = (GraphID)evt.getNewValue();
                    if (closedGraphID.equals(this._graphID)) {
                        this._graph2D.B(this._listener);
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                    }
                }
            }
        }
    }

}
