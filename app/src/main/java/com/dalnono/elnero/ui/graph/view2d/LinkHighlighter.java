/*
 * Recolours the links around the hovered node and around the selected nodes, then repaints only
 * the screen region those changes touch. Mouse moves reach setHoveredNode through getHitInfo, and
 * graph events reach setSelectedNodes through the inner listener. Both paths call markEdges, which
 * looks each link up in the graph store and applies either the highlight colour and line type or
 * the link's normal appearance. markEdges grows the shared _dirtyArea and repaint flushes it, so
 * marking must come before repaint. The listener receives nothing until connect registers it on a
 * graph.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.structure.GraphStructureReader;
import com.dalnono.elnero.graph.store.view.GraphModelViewMappings;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;

import java.awt.Color;
import java.awt.geom.Rectangle2D;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import javax.swing.UIManager;

import org.openide.util.Exceptions;

import dalrarel.A.A.C;
import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.J.BA;
import dalrarel.A.J.GA;
import dalrarel.A.J.MC;
import dalrarel.A.J.SA;
import dalrarel.A.J.__;
import dalrarel.A.J.fA;
import dalrarel.A.J.mB;
import dalrarel.A.J.q;

public class LinkHighlighter extends mB {
    
    /**
     * The node whose links are currently hover-highlighted, or null; it is compared by reference
     * in setHoveredNode, so repeated moves over the same node do no work.
     */
    private Y _lastHoveredNode;
    private final fA _highlightType = fA.I;
    /**
     * The selection cursor last passed to setSelectedNodes, kept so its links can be reset on the
     * next call and re-marked after a hover ends; it is rewound with toFirst before every pass
     * because each loop advances it.
     */
    private E _lastSelection;
    private final MyListener _selectionListener = new MyListener();
    /**
     * Selections larger than this are neither highlighted nor reset, and hover highlighting then
     * applies to every node; with 51 selected nodes, for example, setSelectedNodes only stores the
     * cursor.
     */
    private static final int MAX_NODES = 50;
    
    // Area that needs repainting after link appearance changes
    private Rectangle2D _dirtyArea = null;

    /**
     * Both colours are read from the look-and-feel defaults on each call; if a key is absent
     * getColor returns null, and markEdges then falls back to the link's normal colour.
     */
    private Color getHighlightColorChild() {
        return UIManager.getLookAndFeelDefaults().getColor("graph-link-highlight-child-color");
    }

    private Color getHighlightColorParent() {
        return UIManager.getLookAndFeelDefaults().getColor("graph-link-highlight-parent-color");
    }
    
    /**
     * Both switches return a constant true, so every branch guarded by them runs.
     */
    private boolean highlightOnHover() {
        return true;
    }
    
    private boolean highlightOnSelect() {
        return true;
    }
    
    /**
     * With no stored selection the hover may always highlight; otherwise it may only when
     * selection highlighting is off, when the selection exceeds MAX_NODES and so was never marked,
     * or when the graph's g returns false for this node.
     */
    private boolean highlightOnHover(Y node) {
        if(_lastSelection == null) {
            return true;
        }
        else {
            return !highlightOnSelect() || _lastSelection.size() > MAX_NODES || !view.getGraph2D().g(node);
        }
    }

    /**
     * First resets the previous selection's I() links to their normal look by passing a null
     * colour and type, then colours the new selection's links and stores the new cursor; because
     * the reset comes first, a link shared by the old and new selections ends up highlighted, and
     * a null cursor only clears.
     */
    protected void setSelectedNodes(E selectionCursor) throws GraphStoreException {
        if(highlightOnSelect()) {
            if(_lastSelection != null && _lastSelection.size() <= MAX_NODES) {
                _lastSelection.toFirst();
                // The loop variable aliases the stored cursor, so iterating moves the stored
                // cursor; the toFirst call above restores its start.
                for(E nc = _lastSelection; nc.ok(); nc.next()) {
                    markEdges(nc.B().I(), null, null);
                }
            }

            if(selectionCursor != null && selectionCursor.size() <= MAX_NODES) {
                selectionCursor.toFirst();
                for(E nc = selectionCursor; nc.ok(); nc.next()) {
                    markEdges(nc.B().M(), getHighlightColorParent(), _highlightType);
                    markEdges(nc.B().G(), getHighlightColorChild(), _highlightType);
                }
            }

            _lastSelection = selectionCursor;
        }
    }
    
    protected void setHoveredEdge(H edge) {
        // hovered edges are not highlighted
    }

    /**
     * Leaving a node resets its links and then reapplies the whole stored selection, so any of
     * those links that selected nodes also own regain the selection colours; only after that are
     * the new node's links highlighted. No repaint happens here, because mouseMoved flushes the
     * dirty area.
     */
    protected void setHoveredNode(Y node) {
        try {
            if(highlightOnHover()) {
                if(_lastHoveredNode != node) {
                    if(_lastHoveredNode != null) {
                        if(highlightOnHover(_lastHoveredNode)) {
                            markEdges(_lastHoveredNode.I(), null, null);
                            //Highlight its parent/child with the selection color
                            if(_lastSelection != null && highlightOnSelect()) {
                                setSelectedNodes(_lastSelection);
                            }
                        }
                    }

                    if(node != null) {
                        if(highlightOnHover(node)) {
                            markEdges(node.M(), getHighlightColorParent(), _highlightType);
                            markEdges(node.G(), getHighlightColorChild(), _highlightType);
                        }
                    }

                    // This line is reached only when no store exception was thrown, so after a
                    // failure the old node stays recorded and the next move retries the reset.
                    _lastHoveredNode = node;
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }
    
    /**
     * Applies one appearance to every link the cursor yields. The wrapper splits edges into
     * ordinary and collection-node links, and each edge's realizer is kept together with its
     * source and target realizers. Ordinary links are narrowed to those the structure store still
     * holds and loaded as ElneroLink objects. Collection-node links are kept, with a null link,
     * only if the default view maps them. A non-null color or type overrides; a null falls back to
     * the presenter's values, or to the LinkEdgeRealizer defaults when there is no link object.
     */
    private void markEdges(Z cursor, Color color, fA type) throws GraphStoreException {
        final SA graph = view.getGraph2D();
        final GraphID graphID = GraphIDProvider.forGraph(graph);
        final GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);

        Map<LinkID, Realizers> linkRealizers = new HashMap<>(cursor.size());
        Map<LinkID, Realizers> cnLinkRealizers = new HashMap<>(cursor.size());
        for(cursor.toFirst(); cursor.ok(); cursor.next()) {
            H edge = cursor.D();
            LinkID linkID = wrapper.linkID(edge);
            q er = graph.X(edge);
            BA sr = graph.f(edge.X());
            BA tr = graph.f(edge.V());
            if(!wrapper.isCollectionNodeLink(linkID)) {
                linkRealizers.put(linkID, new Realizers(er, sr, tr));
            } else {
                cnLinkRealizers.put(linkID, new Realizers(er, sr, tr));
            }
        }
        
        Set<LinkID> linkIDs = linkRealizers.keySet();
        GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
        GraphStructureReader structureReader = graphStore.getGraphStructureStore().getStructureReader();
        // Drops IDs the store no longer holds, so those links are neither loaded nor recoloured.
        linkIDs = structureReader.getExistingLinks(linkIDs);
        
        Map<LinkID, ElneroLink> links = GraphStoreHelper.getLinks(graphID, linkIDs);

        //Add collection node links that are part of the view
        GraphStoreView gsView = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
        GraphModelViewMappings modelViewMappings = gsView.getModelViewMappings(); 
        Set<LinkID> cnLinkIDs = cnLinkRealizers.keySet();
        for (LinkID cnLinkID : cnLinkIDs) {
            if (modelViewMappings.isViewLink(cnLinkID)) {
                // A null value marks a collection-node link that has no loaded link object, which
                // selects the default line type and colour below.
                links.put(cnLinkID, null);
            }
        }

        for (Map.Entry<LinkID, ElneroLink> entry : links.entrySet()) {
            LinkID linkID = entry.getKey();
            ElneroLink link = entry.getValue();
            // IDs missing from the ordinary map are the collection-node links added above, so the
            // second lookup supplies their realizers.
            Realizers realizers = linkRealizers.get(linkID);
            if (realizers == null) {
                realizers = cnLinkRealizers.get(linkID);
            }
            q er  = realizers.getEdgeRealizer();
            
            LinkPresenter lp = LinkPresenter.getDefault();

            final fA lineType;
            final Color lineColor;
            if(link == null) {
                lineType = type != null ? type : LinkEdgeRealizer.DEFAULT_LINE_TYPE;
                lineColor = color != null ? color : LinkEdgeRealizer.DEFAULT_MANUAL_LINK_COLOR;
            } else {
                // The presenter's thickness and its style, cast to a byte, are passed to fA.B to
                // obtain the link's own line type.
                lineType = type != null ? type : fA.B(lp.getThickness(link), (byte) lp.getStyle(link));
                lineColor = color != null ? color : lp.getColor(link);
            }
            er.setLineColor(lineColor);
            er.setLineType(lineType);

            GA label = er.getLabel();
            if (label != null) {
                // The label text follows the line colour, so a highlighted link's label is tinted
                // too.
                label.setTextColor(lineColor);
            }

            BA sr = realizers.getSourceRealizer();
            BA tr = realizers.getTargetRealizer();

            // Each end's box is widened by one unit on every side; for example x 10, y 20, 30 by
            // 15 becomes x 9, y 19, 32 by 17. Both boxes are merged into _dirtyArea for the next
            // repaint.
            addDirtyArea(new Rectangle2D.Double(sr.getX() - 1, sr.getY() - 1, sr.getWidth() + 2, sr.getHeight() + 2));
            addDirtyArea(new Rectangle2D.Double(tr.getX() - 1, tr.getY() - 1, tr.getWidth() + 2, tr.getHeight() + 2));

        }
    }
    
    @Override
    public void mouseMoved(double x, double y) {
        super.mouseMoved(x, y);
        
        MC info = getHitInfo(x, y);
        if(info != null) {
            // When B() is true the hit's V() becomes the hovered node; otherwise, when X() is
            // true, T() goes to setHoveredEdge, which leaves any previously hovered node
            // highlighted; any other hit, or no hit, clears both.
            if(info.B()) {
                setHoveredNode(info.V());
            } 
            else if(info.X())  {
                setHoveredEdge(info.T());
            } 
            else {
                setHoveredEdge(null);
                setHoveredNode(null);
            }
        }
        else {
            setHoveredEdge(null);
            setHoveredNode(null);
        }

        repaint();
    }
    
    /**
     * Must mirror connect: the listener is removed under the same two listener types it was added
     * with.
     */
    public void disconnect(SA graph) {
        graph.B((__) _selectionListener);
        graph.B((dalrarel.A.A.__) _selectionListener);
    }
    
    public void connect(SA graph) {
        graph.A((__) _selectionListener);
        graph.A((dalrarel.A.A.__) _selectionListener);
    }

    /**
     * Does nothing when no link changed; otherwise it updates only the accumulated region and then
     * clears it, so the next batch starts empty.
     */
    private void repaint() {
        if(_dirtyArea != null) {
            this.view.updateView(_dirtyArea);
            _dirtyArea = null;
        }
    }

    /**
     * The first area is copied with getBounds2D so that later add calls grow the copy; each
     * further area widens it to the bounding union.
     */
    private void addDirtyArea(Rectangle2D area) {
        if(_dirtyArea == null) {
            _dirtyArea = area.getBounds2D();
        } else {
            _dirtyArea.add(area);
        }
    }

    @Override
    protected MC getHitInfo(double x, double y) {
        return HitInfoCache.getDefault().getStandardHitInfo(view, x, y);
    }

    private class MyListener extends dalrarel.A.J.Y._D {
        private int _eventDepth = 0;
        /**
         * Set when a bracketed batch of events contains code 3 or 5, and suppresses selection
         * refreshes until the batch closes.
         */
        private boolean _inDeleteTransaction = false;

        protected void updateSelectionState(SA graph) {
            if(!_inDeleteTransaction) {
                smartUpdateSelectionState(graph);
            }
        }

        @Override
        public void onGraphEvent(C evt) {
            handle(evt);
            super.onGraphEvent(evt);
        }

        // Tracks transaction depth so selection is refreshed once after deletions
        private void handle(C evt) {
            // Codes 12 and 13 raise and lower a nesting depth, and code 3 or 5 seen at a depth
            // above zero sets the flag. When a 13 brings the depth to zero or below with the flag
            // set, depth and flag are reset and the selection is refreshed once. For example, the
            // sequence 12, 3, 5, 13 gives one refresh, at the 13, while a 3 outside any 12 sets
            // nothing.
            switch (evt.C()) {
                case 3:
                    if(_eventDepth > 0) {
                        _inDeleteTransaction = true;
                    }
                    break;
                case 5:
                    if(_eventDepth > 0) {
                        _inDeleteTransaction = true;
                    }
                    break;
                case 12:
                    _eventDepth++;
                    break;
                case 13:
                    _eventDepth--;
                    if(_eventDepth <= 0 && _inDeleteTransaction) {
                        // The depth is set back to zero here, including when extra 13 codes drove
                        // it negative.
                        _eventDepth = 0;
                        _inDeleteTransaction = false;
                        updateSelectionState((SA) evt.B());
                    }
                    break;
            }            
        }

        /**
         * Re-marks links from the graph's current Ĉ() cursor and flushes the dirty area at once,
         * since event-driven changes do not wait for a mouse move.
         */
        protected void smartUpdateSelectionState(SA graph) {
            try {
                LinkHighlighter.this.setSelectedNodes(graph.Ĉ());
                LinkHighlighter.this.repaint();
            } catch (GraphStoreException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
    }
    
    /**
     * Bundles an edge's realizer with its source and target realizers, so markEdges can recolour
     * the edge and compute the repaint region after the store lookups without going back to the
     * graph.
     */
    private static class Realizers {
        private final q _edgeRealizer;
        private final BA _sourceRealizer;
        private final BA _targetRealizer;

        public Realizers(q edgeRealizer, BA sourceRealizer, BA targetRealizer) {
            _edgeRealizer = edgeRealizer;
            _sourceRealizer = sourceRealizer;
            _targetRealizer = targetRealizer;
        }
        
        public q getEdgeRealizer() {
            return _edgeRealizer;
        }

        public BA getSourceRealizer() {
            return _sourceRealizer;
        }

        public BA getTargetRealizer() {
            return _targetRealizer;
        }
    }
}
