/*
 * Re-places the labels of the graph shown for a graph ID. ElneroLabelLayouter runs on a copy of
 * the view graph, and the label positions it computes are then copied back onto the real graph's
 * labels. While the graph is copied, two maps record which copy node and copy edge belongs to each
 * original. GraphLayoutApplyer uses those maps on the Swing event thread to find the layout
 * computed for each copy. A _isRunning flag is set by perform and cleared in the completion
 * runnable, so a second run cannot start while one is pending, and large graphs are skipped.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.ui.graph.GraphCookie;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLabelLayouter;

import java.util.HashMap;
import java.util.Map;

import javax.swing.SwingUtilities;

import org.openide.util.Utilities;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.D.r;
import dalrarel.A.G.I;
import dalrarel.A.G.S;
import dalrarel.A.G.b;
import dalrarel.A.G.m;
import dalrarel.A.J.BA;
import dalrarel.A.J.DA;
import dalrarel.A.J.GA;
import dalrarel.A.J.SA;
import dalrarel.A.J.gB;
import dalrarel.A.J.q;
import dalrarel.A.J.y;

/**
 * Re-arrange the labels in the entire graph.
 *
 */
public class PlaceLabelsAction extends CookieAction<GraphCookie> {
    /**
     * Set when a run starts and cleared only inside the runnable passed to doLayout. Until that
     * runnable runs, every call to perform returns at once after running its callback.
     */
    private boolean _isRunning = false;

    public PlaceLabelsAction() {
        super(GraphCookie.class);
    }

    @Override
    public String getName() {
        return "Re-arrange labels";
    }

     @Override
     protected void performAction(GraphCookie cookie) {
         if (cookie != null) {
             GraphID graphID = cookie.getGraphID();
             SA graph = GraphViewManager.getDefault().getViewGraph(graphID);
             // Since graph is already typed SA, this test only filters out a null result from
             // getViewGraph.
             if(graph instanceof SA) {
                 perform(graph, null);
             }
         }
     }
     
    /**
     * Can also be called directly with a callback, which may be null. The callback runs at once
     * when the run is skipped, and otherwise from the completion runnable below.
     */
    public void perform(final SA graph2D, final Runnable callback) {
        // Example: if graph2D.v() is 700 and graph2D.y() is 400, the sum is 1100, which is above
        // 1000, so the labels stay as they are and only the callback runs.
        if (_isRunning || graph2D.v() + graph2D.y() > 1000) {
            if(callback!=null) {
                callback.run();
            }
            return;
        }
        
        _isRunning = true;

        ElneroLabelLayouter labelLayouter = new ElneroLabelLayouter();

        // Both maps are keyed by the original element, with its copy as the value. The copier
        // below fills them, and GraphLayoutApplyer reads them later because it only holds the
        // original graph.
        final Map<Y, Y> nodeMap = new HashMap<Y, Y>();
        final Map<H, H> edgeMap = new HashMap<H, H>();

        // applyGraphLayout is overridden so the computed result is not written to the copy here.
        // Instead it is handed, with the original graph and both maps, to GraphLayoutApplyer on
        // the Swing event thread.
        DA executer = new DA((byte) 5) {
            @Override
            protected void applyGraphLayout(final SA g, final S gl) {
                //We don't want to apply the label layout in the background
                SwingUtilities.invokeLater(new GraphLayoutApplyer(graph2D, gl, nodeMap, edgeMap));
            }
        };
        // Each hook runs the inherited copy logic first and then records original to copy, so any
        // node or edge the copier produces can be traced back from its original.
        r copier = new r(new y() {

            @Override
            public H copyEdge(D targetGraph, Y newSource, Y newTarget, H edge) {
                H copyEdge = super.copyEdge(targetGraph, newSource, newTarget, edge);   
                edgeMap.put(edge, copyEdge);
                return copyEdge;
            }

            @Override
            public Y copyNode(D targetGraph, Y node) {
                Y copyNode = super.copyNode(targetGraph, node);
                nodeMap.put(node, copyNode);
                return copyNode;
            }            
        });
        // The layout works only on this copy, so the displayed graph is changed only when
        // GraphLayoutApplyer runs.
        SA copy = (SA) copier.A(graph2D);
        executer.doLayout(copy, labelLayouter,
                new Runnable() {
                    // Clears the busy flag before repainting the original graph's component and
                    // running the caller's callback.
                    public void run() {
                        _isRunning = false;
                        graph2D.ñ().getComponent().repaint();
                        if (callback != null) {
                            callback.run();
                        }
                    }
                },
                null);
    }

    /**
     * Carries the original graph, the layout computed on the copy and the two maps into a Runnable
     * that is posted with invokeLater.
     */
    private static class GraphLayoutApplyer implements Runnable {

        private final SA _graph2D;
        private final S _graphLayout;
        private Map<Y, Y> _nodeMap;
        private Map<H, H> _edgeMap;

        public GraphLayoutApplyer(SA gd, S gl, Map<Y, Y> nodeMap, Map<H, H> edgeMap) {
            this._graph2D = gd;
            this._graphLayout = gl;
            this._nodeMap = nodeMap;
            this._edgeMap = edgeMap;
        }

        public void run() {            
            try {
                // For each original node that has a recorded copy, the label layouts of the copy
                // come from _graphLayout.I. Layout entry i is matched with label i of the node's
                // realizer.
                E nodes = _graph2D.¤();
                while (nodes.ok()) {
                    Y node = nodes.B();
                    Y copiedNode = _nodeMap.get(node);
                    if(copiedNode!=null) {
                        m[] labelLayouts = _graphLayout.I(copiedNode);
                        if (labelLayouts != null) {
                            for (int i = 0; i < labelLayouts.length; i++) {
                                m labelLayout = labelLayouts[i];
                                if (labelLayout != null) {
                                    BA realizer = _graph2D.f(node);
                                    // Example: a layout array with 3 entries on a realizer with 2
                                    // labels updates labels 0 and 1 only.
                                    if (realizer != null && realizer.labelCount() > i) {
                                        gB label = realizer.getLabel(i);
                                        if (label != null) {
                                            b labelModel = label.getLabelModel();
                                            b layoutLabelModel = labelLayout.getLabelModel();
                                            if (areEqual(labelModel, layoutLabelModel)) {
                                                // Only the model parameter is copied across, which
                                                // is why the two label models must pass areEqual
                                                // first.
                                                label.setModelParameter(labelLayout.getModelParameter());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    nodes.next();
                }

                // Edges follow the node pattern, except that label models are compared with
                // Utilities.compareObjects, which counts two nulls as equal and otherwise uses
                // equals.
                Z edges = _graph2D.u();
                while (edges.ok()) {
                    H edge = edges.D();
                    H copiedEdge = _edgeMap.get(edge);
                    if(copiedEdge!=null) {
                        I[] labelLayouts = _graphLayout.H(copiedEdge);
                        if (labelLayouts != null) {
                            for (int i = 0; i < labelLayouts.length; i++) {
                                I labelLayout = labelLayouts[i];
                                if (labelLayout != null) {
                                    q realizer = _graph2D.X(edge);
                                    if (realizer != null && realizer.labelCount() > i) {
                                        GA label = realizer.getLabel(i);
                                        if (label != null) {
                                            if (Utilities.compareObjects(label.getLabelModel(), labelLayout.getLabelModel())) {
                                                label.setModelParameter(labelLayout.getModelParameter());
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    edges.next();
                }                
            } catch (Exception e) {
            }
        }
    }

    /**
     * Returns true for the same reference or two nulls, and false when only one side is null.
     * Otherwise it compares runtime classes only, so two separate instances of one model class
     * count as equal even if their settings differ.
     */
    private static boolean areEqual(b left, b right) {
        if(left == right) {
            return true;
        }
        if(left == null) {
            return false;
        }
        if(right == null) {
            return false;
        }
        return left.getClass().equals(right.getClass());
    }
}
