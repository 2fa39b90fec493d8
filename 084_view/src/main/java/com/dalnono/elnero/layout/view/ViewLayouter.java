/*
 * Runs a graph layout chosen by LayoutMode, optionally restricted to nodes accepted by a provider.
 * LayoutFactory supplies the core layouter, and augmentLayouter wraps it in further layouters. The
 * overloads taking a view schedule the layout on the Swing event thread with a morpher and a
 * TransactionLayoutCallback, which commits the change and then runs the caller's callback. The
 * overloads taking a graph lay out synchronously with no transaction. The nested providers answer
 * per-node queries for the layouters and are registered on the graph by augmentLayouter.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.layout.LayoutFactory;
import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.ui.graph.GraphViewManager;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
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

import javax.swing.SwingUtilities;

import org.openide.util.Exceptions;
import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.K;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.G.I.B;
import dalrarel.A.G.LA;
import dalrarel.A.G.m;
import dalrarel.A.I.BA;
import dalrarel.A.I.OA;
import dalrarel.A.I.QA;
import dalrarel.A.I.S;
import dalrarel.A.I.W;

public class ViewLayouter {

    
    /**
     * Lays out every node, not incrementally and with no new nodes.
     */
    public static void layoutAll(final S view, final LayoutMode mode, final boolean keepZoom, final Runnable callback, boolean isSignificant)
            throws IllegalStateException {
        layoutAll(view, mode, keepZoom, false, Collections.EMPTY_SET, callback, isSignificant);
    }

    public static void layoutAll(final S view, final LayoutMode mode, final boolean keepZoom, final boolean incremental, final Set<Y> newNodes, final Runnable callback, boolean isSignificant)
            throws IllegalStateException {
        layoutProvided(view, null, mode, keepZoom, incremental, newNodes, callback, isSignificant);
    }

    public static void layoutProvided(final S view, final K nodeProvider, final LayoutMode mode, final boolean keepZoom, final Runnable callback, boolean isSignificant)
            throws IllegalStateException {
        layoutProvided(view, nodeProvider, mode, keepZoom, false, Collections.EMPTY_SET, callback, isSignificant);
    }

    /**
     * When LayoutFactory has no layouter for the mode, the callback runs at once on the calling
     * thread and nothing is scheduled. Otherwise the layout itself happens later on the event
     * thread and this method returns right away.
     */
    public static void layoutProvided(final S view, final K nodeProvider, final LayoutMode mode, final boolean keepZoom, final boolean incremental, final Set<Y> newNodes, final Runnable callback, boolean isSignificant)
            throws IllegalStateException {
        final QA graph2D = view.H();
        final m core = LayoutFactory.getLayouter(graph2D, mode);
        if (core == null) {
            if(callback != null)
                callback.run();
        } else {
            //For small graphs an incremental layout treats every node as new
            Set<Y> sanitisedNewNodes;
            // Example: with incremental set and Í() returning 45, every node from the Ô() cursor
            // goes into the set and the caller's newNodes are ignored. At 60 or more, only a copy
            // of newNodes is used.
            if (incremental && graph2D.Í() < 60){
                sanitisedNewNodes = new HashSet<Y>();
                E nodeCursor = graph2D.Ô();

                while(nodeCursor.ok()){
                    sanitisedNewNodes.add(nodeCursor.node());
                    nodeCursor.next();
                }
            } else {
                sanitisedNewNodes = new HashSet<Y>(newNodes);
            }
        
            final m layouter = augmentLayouter(nodeProvider, mode, graph2D, view, core, incremental, sanitisedNewNodes);
            // The transaction callback gets a copy of the caller's original set, not the sanitised
            // one, so only nodes the caller named have their before state altered. The copy is
            // taken now, so later changes to newNodes by the caller do not reach the deferred
            // task.
            final HashSet<Y> newNodesCopy = new HashSet<Y>(newNodes);
            SwingUtilities.invokeLater(new Runnable(){
                @Override
                public void run() {
                    try {
                        // The morpher and the layout executor are built inside the task on the
                        // event thread. The caller's keepZoom flag is applied and the smooth view
                        // transform is turned off.
                        HackLayoutMorpher morpher = new HackLayoutMorpher();
                        morpher.setKeepZoomFactor(keepZoom);
                        morpher.setSmoothViewTransform(false);
                        BA vl = new BA((byte) 7);
                        vl.setLayoutMorpher(morpher);

                        // Built here, immediately before doLayout, so that its snapshot holds the
                        // positions from before this layout.
                        TransactionLayoutCallback transactionCallback = new TransactionLayoutCallback(graph2D, nodeProvider, newNodesCopy, callback, isSignificant);
                        vl.doLayout(view, layouter, transactionCallback, null);
                        
                        // Flags the editor's data object modified right after doLayout returns.
                        // When no open editor matches the graph, nothing is flagged.
                        GraphDataObject gdo = getGraphDataObject(graph2D);
                        if(gdo != null)
                            gdo.setModified(true);
                    } catch (Exception ex) {
                        Exceptions.printStackTrace(ex);
                        // If anything in the task throws, the callback is run here so the caller
                        // still receives it. The exception is printed and not rethrown.
                        if (callback != null) {
                            callback.run();
                        }
                    }
                    
                }
            });
        }
    }
    
    /**
     * Maps the view graph to its model graph through GraphViewManager. Returns the GraphDataObject
     * of the first open editor whose graph equals that model graph, or null when none does.
     */
    private static GraphDataObject getGraphDataObject(D g){
        D mg = GraphViewManager.getDefault().getModelGraph(g);
        for(TopComponent tc : GraphEditorRegistry.getDefault().getOpen()){
            Lookup lookup = tc.getLookup();
            
            GraphDataObject gdo = lookup.lookup(GraphDataObject.class);
            if(mg.equals(gdo.getGraph()))
                return gdo;
        }
        return null;
    }
    
    /**
     * This should always be asynchronous (let caller call from UI thread)
     * @param view
     * @param nodes
     * @param mode
     * @param keepZoom
     * @param callback
     * @throws java.lang.IllegalStateException
     */
    public static void layoutNodes(final S view, Set<Y> nodes, final LayoutMode mode, final boolean keepZoom, final Runnable callback, boolean isSignificant) throws IllegalStateException {
        // A null or empty set lays out nothing and runs the callback synchronously on the calling
        // thread.
        if (nodes == null || nodes.isEmpty()){
            if(callback != null)
                callback.run();
        }else{
            // The provider keeps a copy of nodes and its getBool accepts only those, which limits
            // the layout to that set.
            K provider = new PartialNodeDataProvider(nodes);
            layoutProvided(view, provider, mode, keepZoom, callback, isSignificant);
        }
    }
    
    /**
     * This should always be asynchronous (let caller call from UI thread)
     * @param view
     * @param mode
     * @param keepZoom
     * @param callback
     * @throws java.lang.IllegalStateException
     */
    public static void layoutSelection(final S view, final LayoutMode mode, final boolean keepZoom, final Runnable callback, boolean isSignificant) throws IllegalStateException {
        QA graph = view.H();
        // The provider comes from W.F for the graph and then follows the same path as any other
        // node provider.
        K provider = W.F(graph);
        layoutProvided(view, provider, mode, keepZoom, callback, isSignificant);
    }

    /**
     * Lays out the graph directly, without transactions.
     * @param graph 
     * @param mode 
     * @throws java.lang.IllegalStateException
     */
    public static void layoutAll(final QA graph, final LayoutMode mode) throws IllegalStateException {
        layoutProvided(graph, null, mode);
    }

    /**
     * Lays out the nodes directly, without transactions.
     * @param graph 
     * @param mode 
     * @param nodes 
     * @throws java.lang.IllegalStateException
     */
    public static void layoutNodes(final QA graph, Set<Y> nodes, final LayoutMode mode) throws IllegalStateException {
        // There is no callback in this overload, so a null or empty set simply returns.
        if (nodes != null && !nodes.isEmpty()){
            K provider = new PartialNodeDataProvider(nodes);
            layoutProvided(graph, provider, mode);
        }
    }

    public static void layoutProvided(final QA graph, final K nodeProvider, final LayoutMode mode) throws IllegalStateException {
        // Runs entirely on the calling thread. The augmented layouter is wrapped in LA and applied
        // straight to the graph, with no morpher, no transaction and no modified flag. The view
        // passed to augmentLayouter is null.
        m layouter = LayoutFactory.getLayouter(graph, mode);
        if (layouter != null) {
            layouter = augmentLayouter(nodeProvider, mode, graph, null, layouter);
            m l = new LA(layouter);
            l.doLayout(graph);
        }
    }
    
    
    private static m augmentLayouter(final K nodeProvider,
                                            final LayoutMode mode,
                                            final QA graph,
                                            final S view,
                                            m layouter) {
        return augmentLayouter(nodeProvider, mode, graph, view, layouter, false, Collections.EMPTY_SET);
    }
    private static m augmentLayouter(final K nodeProvider,
                                            final LayoutMode mode,
                                            final QA graph,
                                            final S view,
                                            m layouter,
                                            boolean incremental,
                                            Set<Y> newNodes) {
        // Builds a chain by repeatedly wrapping l: the core is innermost, and the last layouter
        // created is the one returned.
        m l = layouter;
        // With a provider, incremental and newNodes play no part. Without one, the whole graph is
        // laid out and only then are they consulted.
        if (nodeProvider != null) {
            boolean alignment = LayoutMode.ALIGN_LEFT.equals(mode) ||
            LayoutMode.ALIGN_RIGHT.equals(mode) ||
            LayoutMode.ALIGN_TOP.equals(mode) ||
            LayoutMode.ALIGN_BOTTOM.equals(mode) ||
            LayoutMode.CENTER_VERTICALLY.equals(mode) ||
            LayoutMode.CENTER_HORIZONTALLY.equals(mode);
            // constrain layouter to selected nodes
            graph.A(B.ழ, nodeProvider);
            B part = new B(l);
            if (LayoutMode.BLOCK.equals(mode)) {
                // move connected nodes together
                part.b((byte) 3);
                // Each BLOCK layout registers a fresh SiblingComponentProvider, so groups built in
                // one layout never carry over into the next.
                graph.A(B.ఊ, new SiblingComponentProvider());
            } else if (alignment) {
                // partial layout and alignment: treat the nodes as one component
                part.b((byte) 3);
                // SingleComponentProvider returns null for every node, so all nodes get the same
                // key.
                graph.A(B.ఊ, new SingleComponentProvider());
            } else {
                // partial layout: treat the nodes individually
                part.b((byte) 1);
            }
            part.Z((byte) 3);
            // block and hierarchical layouts use a different setting from the rest
            if (LayoutMode.BLOCK.equals(mode) || LayoutMode.HIERARCHICAL.equals(mode)){
                part.Y((byte) 0);
            } else{
                part.Y((byte) -1);
            }
            l = part;
            // Alignment modes get a PreventDriftLayouter around the partial layouter. It is
            // pointed at the same B.ழ key under which the node provider was registered above.
            if (alignment) {
                PreventDriftLayouter pdl = new PreventDriftLayouter();
                pdl.setNodeProviderKey(B.ழ);
                pdl.setCoreLayouter(l);
                l = pdl;
            }
        } else {
            if(incremental){
                // Hierarchic layouters get the new nodes through a wrapper, while Elnero
                // layouters take the incremental flag and node set directly; other layouters
                // ignore incremental.
                if(l instanceof dalrarel.A.G.G.m){
                    // A hierarchic core is kept and wrapped by ElneroHierarchicLayouter, which is
                    // the one that receives the new-node set.
                    dalrarel.A.G.G.m hier = (dalrarel.A.G.G.m) l;
                    hier.P((byte) 0);
                    ElneroHierarchicLayouter mhl = new ElneroHierarchicLayouter(newNodes);
                    mhl.setCoreLayouter(hier);
                    l = mhl;
                }else if(l instanceof ElneroLayouter){
                    // ElneroLayouter instances are changed in place rather than wrapped. Any other
                    // layouter type passes through this block unchanged.
                    ElneroLayouter ml = (ElneroLayouter) l;
                    ml.setIncremental(true);
                    ml.setNewNodes(newNodes);
                }
            }
            
            // view is null when reached from the graph-only overloads, so in that case
            // MinimizeVisibleEntityMovementLayouter is built with null.
            MinimizeVisibleEntityMovementLayouter mvel = new MinimizeVisibleEntityMovementLayouter(view);
            mvel.setCoreLayouter(l);
            l = mvel;
        }
        
        // ensures that no-node is hidden by another
        NodeOrderLayouter nol = new NodeOrderLayouter();
        nol.setCoreLayouter(l);
        l = nol;
        
        
        // labels
        ElneroLabelLayouter mll = new ElneroLabelLayouter();
        mll.setCoreLayouter(l);
        l = mll;

        return l;
    }

    /**
     * Answers getBool from its own copy of the set, so later changes to the caller's set do not
     * affect it.
     */
    private static class PartialNodeDataProvider extends dalrarel.A.D.D {

        private Set<Y> _nodes;

        public PartialNodeDataProvider(Set<Y> nodes) {
            _nodes = new HashSet<Y>(nodes);
        }

        @Override
        public boolean getBool(Object node) {
            if (node instanceof Y) {
                try {
                    // The catch guards only this lookup: on an exception it prints and returns
                    // false. Any argument that is not a Y is rejected below.
                    return _nodes.contains((Y) node);

                } catch (Exception e) {
                    Exceptions.printStackTrace(e);
                    return false;
                }
            }
            return false;
        }
    }

    private static class SiblingComponentProvider extends dalrarel.A.D.D {

        private Map<Object, X> _groups;

        public SiblingComponentProvider() {
            _groups = new HashMap<Object, X>();
        }
        
        /**
         * Assigns each node a group key. A node joins the first existing group that overlaps the
         * set computed around it; otherwise it starts a new group keyed by a fresh Object. Groups
         * persist across calls, so the outcome depends on the order in which nodes are asked for.
         * A node touching two groups joins whichever one the HashMap iteration reaches first, and
         * groups are never merged. Arguments that are not a Y get null.
         */
        public Object get(Object node) {
            Object group = null;

            if (node instanceof Y) {
                Y neu = (Y) node;
                group = findGroup(neu);
                if (group == null) {
                    group = new Object();
                    _groups.put(group, new X(neu));
                } else {
                    _groups.get(group).add(neu);
                }
            }

            return group;
        }

        /**
         * For each group, the set returned by dalrarel.A.F.B.B for the node's graph, a one-node
         * set and 2 is tested against that group's members. The first overlap found wins, and null
         * means no group matched.
         */
        private Object findGroup(Y node) {
            D rd = node.H();
            Set<Object> groupKeys = _groups.keySet();

            for (Object object : groupKeys) {
                X grp = _groups.get(object);
                X grown = dalrarel.A.F.B.B(rd, new X(node), 2);
                if (overlaps(grp, grown))
                    return object;
            }

            return null;
        }

        /**
         * Returns true at the first member of set that phantoms contains; an empty set gives
         * false.
         */
        private boolean overlaps(X set, X phantoms) {
            E node_it = set.u();

            while (node_it.ok()) {
                Y node = (Y) node_it.node();
                if (phantoms.contains(node))
                    return true;
                node_it.next();
            }

            return false;
        }
    }

    private static class SingleComponentProvider extends dalrarel.A.D.D {

        public Object get(Object node) {
            return null; // only one group
        }
    }

    private static class HackLayoutMorpher extends OA {
        /**
         * Static, so the warning prints once for all instances in the JVM rather than once per
         * layout.
         */
        private static boolean _hasWarned = false;

        public HackLayoutMorpher() {
        }

        @Override
        public void calcFrame(double val) {
            try {
                // An ArrayIndexOutOfBoundsException from the superclass frame computation is
                // swallowed, so the animation keeps going. That frame's work stops wherever the
                // exception was thrown.
                super.calcFrame(val);
            } catch (ArrayIndexOutOfBoundsException ex) {
                if(!_hasWarned){
                    System.out.println("WARNING LayoutMorpher ArrayIndexOutOfBoundsException ignored by design");
                    _hasWarned = true;
                }
            }
        }
    }
}
