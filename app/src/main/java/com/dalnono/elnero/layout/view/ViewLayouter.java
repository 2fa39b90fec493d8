/*
 * Runs graph layouts either later on the Swing event thread against a view, with an animated morph
 * and a transaction callback, or at once on a bare graph. All view entry points end in the
 * eight-argument layoutProvided. It gets a layouter from LayoutFactory, wraps it through
 * augmentLayouter on the calling thread, and queues the run with SwingUtilities.invokeLater.
 * augmentLayouter picks one of two chains: a node-subset pipeline when a node provider is given,
 * or an incremental or movement-minimizing chain otherwise. The nested providers tell that
 * pipeline which nodes are included and how nodes are grouped.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.layout.LayoutFactory;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;
import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroHierarchicLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLabelLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.ElneroLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.MinimizeVisibleEntityMovementLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.NodeOrderLayouter;
import com.dalnono.elnero.ui.graph.view2d.layout.PreventDriftLayouter;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;

import dalrarel.A.A.E;
import dalrarel.A.A.K;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.D.D;
import dalrarel.A.F.C;
import dalrarel.A.G.H.m;
import dalrarel.A.G.J.B;
import dalrarel.A.G.NA;
import dalrarel.A.G.n;
import dalrarel.A.J.DA;
import dalrarel.A.J.QA;
import dalrarel.A.J.SA;
import dalrarel.A.J.U;

public class ViewLayouter {
    private static final Logger LOG = Logger.getLogger(ViewLayouter.class.getName());
    
    /**
     * Lays out everything in one non-incremental pass; the empty set means no element is handed in
     * as new.
     */
    public static void layoutAll(U view, LayoutMode mode, boolean keepZoom, Runnable callback, boolean isSignificant) throws IllegalStateException {
        layoutAll(view, mode, keepZoom, false, Collections.EMPTY_SET, callback, isSignificant);
    }

    public static void layoutAll(U view, LayoutMode mode, boolean keepZoom, boolean incremental, Set<Y> newNodes, Runnable callback, boolean isSignificant) throws IllegalStateException {
        layoutProvided(view, null, mode, keepZoom, incremental, newNodes, callback, isSignificant);
    }

    public static void layoutProvided(U view, K nodeProvider, LayoutMode mode, boolean keepZoom, Runnable callback, boolean isSignificant) throws IllegalStateException {
        layoutProvided(view, nodeProvider, mode, keepZoom, false, Collections.EMPTY_SET, callback, isSignificant);
    }
    
    /**
     * The layouter is picked and wrapped on the calling thread, then run later on the event
     * thread. When no layouter exists for the mode, or v() of the graph is 0, callback runs at
     * once on the calling thread and nothing is queued.
     */
    public static void layoutProvided(U view, K nodeProvider, LayoutMode mode, final boolean keepZoom, boolean incremental, Set<Y> newNodes, final Runnable callback, boolean isSignificant) throws IllegalStateException {
        final SA graph2D = view.getGraph2D();
        final GraphID graphID = GraphIDProvider.forGraph(graph2D);
        final n layouter = LayoutFactory.getLayouter(graph2D, mode, incremental);
        if(layouter != null && graph2D.v() != 0){
            final n augmentedLayouter;
            Set incrementalNodes;
            // For an incremental run where v() is below 60, every element the ¤() cursor yields is
            // handed in as incremental, not just newNodes. At 60 or above, or when not
            // incremental, only newNodes is used. For example, v() of 59 marks the whole cursor
            // walk, while v() of 60 marks only the two entries of a two-element newNodes.
            if (incremental && graph2D.v() < 60) {
                incrementalNodes = new HashSet<Y>();
                for (E nodes = graph2D.¤(); nodes.ok(); nodes.next()) {
                    incrementalNodes.add(nodes.B());
                }
            } else {
                incrementalNodes = new HashSet<Y>(newNodes);
            }
            augmentedLayouter = augmentLayouter(nodeProvider, mode, graph2D, view, layouter, incremental, incrementalNodes);
            // Copied because the run happens later, so changes the caller makes to newNodes after
            // returning do not reach the transaction callback. That callback gets this copy of
            // newNodes, not the widened incrementalNodes.
            final Set newNodesCopy = new HashSet<Y>(newNodes);

            SwingUtilities.invokeLater(new Runnable() {
                @Override
                public void run() {
                    try {
                        // The graph may have been closed between queuing and running; then nothing
                        // happens and this method does not call callback.
                        if(GraphStoreRegistry.getDefault().isExistingAndOpen(graphID)){
                            HackLayoutMorpher layoutMorpher = new HackLayoutMorpher();
                            layoutMorpher.setKeepZoomFactor(keepZoom);
                            layoutMorpher.setSmoothViewTransform(false);

                            DA executer = new DA((byte) 7);
                            executer.setLayoutMorpher(layoutMorpher);
                            
                            // Graph, provider, copied new nodes, caller callback and significance
                            // go to TransactionLayoutCallback, which doLayout receives as its
                            // completion runnable.
                            Runnable transactionCallback = new TransactionLayoutCallback(graph2D, nodeProvider, newNodesCopy, callback, isSignificant);
                            U viewWrapper = view;
                            executer.doLayout(viewWrapper, augmentedLayouter, transactionCallback, null);

                            // The graph is flagged modified as soon as doLayout returns; a graph
                            // with no data object is skipped.
                            GraphDataObject gdo = GraphDataUtils.getGraphDataObject(graph2D);
                            if(gdo != null){
                                gdo.setModified(true);
                            }
                        }
                    } catch(Exception ex){
                        // Any failure is printed and the caller's callback is then run here, so it
                        // is still invoked after an error.
                        Exceptions.printStackTrace(ex);
                        if(callback != null){
                            callback.run();
                        }
                    }
                }
            });

        }else if(callback != null){
            callback.run();
        }
    }

    /**
     * Lays out only the given nodes. A null or empty set skips layout and runs callback straight
     * away on the calling thread.
     */
    public static void layoutNodes(U view, Set<Y> nodes, LayoutMode mode, boolean keepZoom, Runnable callback, boolean isSignificant) throws IllegalStateException{
        if(nodes != null && !nodes.isEmpty()){
            PartialNodeDataProvider nodeProvider = new PartialNodeDataProvider(nodes);
            layoutProvided(view, nodeProvider, mode, keepZoom, callback, isSignificant);
        }else if(callback != null){
            callback.run();
        }
    }
    
    public static void layoutSelection(U view, LayoutMode mode, boolean keepZoom, Runnable callback, boolean isSignificant) throws IllegalStateException{
        // The node provider comes from Y.F on the view's graph and decides which nodes take part.
        K nodeProvider = dalrarel.A.J.Y.F(view.getGraph2D());
        layoutProvided(view, nodeProvider, mode, keepZoom, callback, isSignificant);
    }
    
    /**
     * The graph-only variants work on the caller's thread before returning, with no view, morph,
     * callback or modified flag.
     */
    public static void layoutAll(SA graph2D, LayoutMode mode) throws IllegalStateException{
        layoutProvided(graph2D, null, mode);
    }
    
    public static void layoutNodes(SA graph2D, Set<Y> nodes, LayoutMode mode) throws IllegalStateException{
        // A null or empty set does nothing, and there is no callback to run.
        if(nodes != null && !nodes.isEmpty()){
            PartialNodeDataProvider nodeProvider = new PartialNodeDataProvider(nodes);
            layoutProvided(graph2D, nodeProvider, mode);
        }
    }
    
    public static void layoutProvided(SA graph2D, K nodeProvider, LayoutMode mode) throws IllegalStateException{
        // Without a view, augmentLayouter adds no movement minimizer. The chain is wrapped in NA
        // and run immediately, and v() is not checked against 0 here.
        n layouter = LayoutFactory.getLayouter(graph2D, mode, false);
        if(layouter != null){
            layouter = augmentLayouter(nodeProvider, mode, graph2D, null, layouter);
            layouter = new NA(layouter);
            layouter.doLayout(graph2D);
        }
    }

    private static n augmentLayouter(K nodeProvider, LayoutMode mode, SA graph2D, U view, n layouter) {
        return augmentLayouter(nodeProvider, mode, graph2D, view, layouter, false, Collections.EMPTY_SET);
    }

    /**
     * Builds the chain inside-out, each step setting the previous result as the core of a new
     * layouter. With a provider it uses the B pipeline and, for alignments, PreventDriftLayouter,
     * and it ignores incremental and newNodes. Without one it may switch to incremental and adds
     * the minimizer when a view is given. Every chain ends with NodeOrderLayouter and then
     * ElneroLabelLayouter outermost, so a full view layout becomes
     * label(nodeOrder(minimizer(layouter))).
     */
    private static n augmentLayouter(K nodeProvider, LayoutMode mode, SA graph2D, U view, n layouter, boolean incremental, Set<Y> newNodes) {
        n current = layouter;

        if (nodeProvider != null) {
            // Only the provided nodes are laid out. Block layouts group nearby nodes
            // into components; alignment layouts treat all nodes as one component.
            boolean isAlignLayout = LayoutMode.ALIGN_LEFT.equals(mode) ||
                    LayoutMode.ALIGN_RIGHT.equals(mode) ||
                    LayoutMode.ALIGN_TOP.equals(mode) ||
                    LayoutMode.ALIGN_BOTTOM.equals(mode) ||
                    LayoutMode.CENTER_VERTICALLY.equals(mode) ||
                    LayoutMode.CENTER_HORIZONTALLY.equals(mode);

            // The provider is registered on the graph under key B.ਓ; the drift preventer below is
            // told to read the same key, so the two must stay in step.
            graph2D.A(B.ਓ, nodeProvider);

            // isLoggable(Level.ALL) holds only when the logger is set to ALL, so the per-node dump
            // stays off at FINE.
            if (LOG.isLoggable(Level.ALL)) {
                for (E nodeCursor = graph2D.¤(); nodeCursor.ok(); nodeCursor.next()) {
                    Y node = nodeCursor.B();
                    boolean isInNodes = nodeProvider.getBool(node);
                    LOG.log(Level.FINE, "{0}: {1}", new Object[]{node, isInNodes});
                }
            }

            B pipeline = new B(current);
            // Only BLOCK and the six alignment modes register a grouping provider under B.ਝ; other
            // modes leave that key as it was.
            if (LayoutMode.BLOCK.equals(mode)) {
                pipeline.U((byte) 3);
                graph2D.A(B.ਝ, new SiblingComponentProvider());
            } else if (isAlignLayout) {
                pipeline.U((byte) 3);
                // SingleComponentProvider returns null for every element, so all nodes share one
                // key and form one component.
                graph2D.A(B.ਝ, new SingleComponentProvider());
            } else {
                pipeline.U((byte) 1);
            }
            pipeline.S((byte) 3);

            if (LayoutMode.BLOCK.equals(mode) || LayoutMode.HIERARCHICAL.equals(mode)) {
                pipeline.Q((byte) 0);
            } else {
                pipeline.Q((byte) -1);
            }

            current = pipeline;
            // Alignment layouts get a drift preventer that reads the included-node key set above.
            if (isAlignLayout) {
                PreventDriftLayouter driftPreventer = new PreventDriftLayouter();
                driftPreventer.setNodeProviderKey(B.ਓ);
                driftPreventer.setCoreLayouter(current);

                current = driftPreventer;
            }
        } else {
            if (incremental) {
                // Hierarchic layouters are wrapped so the new nodes are handed in. ElneroLayouter
                // is instead switched to incremental in place. Other layouters run as full
                // layouts.
                if (current instanceof m) {
                    m hierarchic = (m)current;
                    hierarchic.K((byte) 0);
                    ElneroHierarchicLayouter mhl = new ElneroHierarchicLayouter(newNodes);
                    mhl.setCoreLayouter(hierarchic);
                    current = mhl;
                } else if (current instanceof ElneroLayouter) {
                    // This branch mutates the instance LayoutFactory returned instead of wrapping
                    // it.
                    ElneroLayouter elneroLayouter = (ElneroLayouter)current;
                    elneroLayouter.setIncremental(true);
                    elneroLayouter.setNewNodes(newNodes);
                }
            }
            // Only the view path passes a view; the graph-only path passes null and gets no
            // minimizer.
            if (view != null) {
                MinimizeVisibleEntityMovementLayouter minimizer = new MinimizeVisibleEntityMovementLayouter(view);
                minimizer.setCoreLayouter(current);
                current = minimizer;
            }
        }

        NodeOrderLayouter nodeOrder = new NodeOrderLayouter();
        nodeOrder.setCoreLayouter(current);
        current = nodeOrder;

        ElneroLabelLayouter labelLayouter = new ElneroLabelLayouter();
        labelLayouter.setCoreLayouter(current);
        current = labelLayouter;
        return current;
    }

    /**
     * Catches ArrayIndexOutOfBoundsException from the superclass frame computation, so it never
     * leaves calcFrame. The warning prints once per JVM because the flag is static and shared by
     * all instances.
     */
    private static class HackLayoutMorpher extends QA {
        private static boolean _hasWarned = false;
        
        @Override
        public void calcFrame(double ratio) {
            try{
                super.calcFrame(ratio);
            }catch(ArrayIndexOutOfBoundsException e){
                if(!_hasWarned){
                    System.out.println("WARNING LayoutMorpher ArrayIndexOutOfBoundsException ignored by design");
                    _hasWarned = true;
                }
            }
        }
    }
    
    private static class SingleComponentProvider extends D {
        @Override
        public Object get(Object element) {
            return null;
        }
    }

    /**
     * Nodes are grouped by overlap with nodes already grouped, each group keyed by a fresh Object.
     * Membership builds up in _groups across calls, so the grouping depends on the order in which
     * get is called.
     */
    private static class SiblingComponentProvider extends D {
        private final Map<Object, X> _groups;

        public SiblingComponentProvider() {
            _groups = new HashMap<Object, X>();
        }
    
        @Override
        public Object get(Object element) {
            // Non-Y elements get null, the same key SingleComponentProvider gives every element.
            Object nodeGroup = null;
            if(element instanceof Y) {
                Y node = (Y)element;
                nodeGroup = findGroup(node);
                // With no overlapping group, a new key is made with this node as its only member.
                // For example, get(a) creates g1 = {a}; get(b) then joins g1 if the list computed
                // for b contains a, else creates g2.
                if(nodeGroup == null) {
                    nodeGroup = new Object();
                    _groups.put(nodeGroup, new X(node));
                } else {
                    X nodeList = _groups.get(nodeGroup);
                    nodeList.add(node);
                }
            }
            return nodeGroup;
        }

        /**
         * Returns the first group, in HashMap key order, whose members appear in the list C.A
         * builds for this node with argument 2. Groups are never merged, so a node touching two
         * groups joins only one.
         */
        private Object findGroup(Y node) {
            dalrarel.A.A.D graph = node.H();
            for(Object group : _groups.keySet()){
                X nodeList = _groups.get(group);
                X neighbors = C.A(graph, new X(node), 2);
                if(overlaps(nodeList, neighbors)){
                    return group;
                }
            }
            
            return null;
        }
        
        /**
         * True when any element of nodeList1 is in nodeList2; an empty first list gives false.
         */
        private boolean overlaps(X nodeList1, X nodeList2){
            for(E nodeCursor = nodeList1.ġ(); nodeCursor.ok(); nodeCursor.next()){
                if(nodeList2.contains(nodeCursor.B())){
                    return true;
                }
            }
            return false;
        }
    }

    /**
     * Membership is checked against a private copy of the given set, so later edits by the caller
     * have no effect.
     */
    private static class PartialNodeDataProvider extends D {
        private final Set<Y> _nodes;
        
        public PartialNodeDataProvider(Set<Y> nodes){
            _nodes = new HashSet<Y>(nodes);
        }
        
        @Override
        public boolean getBool(Object obj) {
            if(obj instanceof Y){
                try{
                    return _nodes.contains((Y) obj);
                }catch (Exception ex){
                    Exceptions.printStackTrace(ex);
                }
            }
            return false;
        }

    }
    
}
