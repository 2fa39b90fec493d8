/*
 * Places the non-leaf nodes with a hierarchic layouter and packs the leaf nodes of each parent
 * into a grid. doLayout runs initialize to collect the leaf set and picks an incremental or a fast
 * hierarchic core. configureGroups then tags every node with an id and a layouter, gives each leaf
 * the group id of its parent, and inserts one group node per parent. After that, a B built over a
 * fresh t runs doLayout on the graph. repositionEdges then rewires the leaf edges, and
 * restoreGroups passes the group nodes to graph.B and disposes the four maps. _leafNodes lives
 * only during one doLayout call, and setNewNodes must come before an incremental run.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.openide.util.Exceptions;

import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.I;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.G.D.B;
import dalrarel.A.G.D.K;
import dalrarel.A.G.H.C;
import dalrarel.A.G.H.m;
import dalrarel.A.G.P;
import dalrarel.A.G.RA;
import dalrarel.A.G.n;
import dalrarel.A.G.t;

public class ElneroLayouter extends SmartLayouter
{
    private static final Logger LOG = Logger.getLogger(ElneroLayouter.class.getName());
    /**
     * Nodes treated as new in an incremental run; seeded by setNewNodes and, when _incremental is
     * true, extended by configureGroups with each group node it creates.
     */
    private Set<Y> _newNodes;
    /**
     * Layout-graph nodes whose original node passes isLeefNode; rebuilt by initialize and set to
     * null at the end of doLayout, so configureGroups and repositionEdges only work inside that
     * call.
     */
    private Set<Y> _leafNodes;
    /**
     * Chooses in doLayout between ElneroHierarchicLayouter around an m core and
     * FastHierarchicLayouter.
     */
    private boolean _incremental;
    
    public ElneroLayouter()
    {
        _newNodes = new HashSet<Y>();
        _incremental = false;
    }
    
    @Override
    public boolean canLayout(RA lg)
    {
        return true;
    }
    
    public void setIncremental(boolean incremental)
    {
        _incremental = incremental;
    }
    
    public void setNewNodes(Set<Y> newNodes) 
    {
        // The argument is copied, so the group nodes added to _newNodes during layout never reach
        // the caller's set; then the parents of each new node are added too.
        _newNodes = new HashSet<Y>(newNodes);
        expandNewNodesToParents();
    }

    /**
     * Calls the base initialization before reading getLayoutGraph and getOriginalNode, then
     * rebuilds _leafNodes by testing the original node behind each layout node.
     */
    @Override
    protected void initialize(RA currentGraph)
    {
        super.initialize(currentGraph); 
        
        _leafNodes = new HashSet<Y>();
        
        E nodeCursor = getLayoutGraph().¤();
        while(nodeCursor.ok())
        {            
            Y layoutNode = nodeCursor.B();
            Y originalNode = getOriginalNode(layoutNode);
            
            if(isLeefNode(originalNode))
                _leafNodes.add(layoutNode);
            
            nodeCursor.next();
        }
    }

    /**
     * Needs _leafNodes from initialize. It registers four fresh maps on the layout graph. In one
     * pass it gives each node a sequential id (0, 1, 2, ...), assigns inner to leaves and outer to
     * all other nodes, and buckets the leaves by the layout node of their original parent.
     */
    private void configureGroups(n outer, n inner)
    {        
        RA layoutGraph = getLayoutGraph();
        I nodeId = layoutGraph.º();
        I parentNodeId = layoutGraph.º();
        I groupKey = layoutGraph.º();
        I layoutMap = layoutGraph.º();
        layoutGraph.A(K.E,   nodeId);
        layoutGraph.A(K.B, parentNodeId);
        layoutGraph.A(K.A, groupKey);
        layoutGraph.A(t.Ⴏ, layoutMap);
        
        // Insertion order makes groups, and so group ids, follow the order in which parents are
        // first met.
        Map<Y, X> leafNodeMap = new LinkedHashMap<Y, X>();        
        int index = 0;
        E nodeCursor = layoutGraph.¤();
        while(nodeCursor.ok())
        {
            Y layoutNode = nodeCursor.B();
            
            if(LOG.isLoggable(Level.FINE))
            {
                LOG.log(Level.FINE, "Node: {0}", layoutNode);
                LOG.log(Level.FINE, "Original node: {0}", getOriginalNode(layoutNode));
            }
            if (_leafNodes.contains(layoutNode))
            {
                LOG.log(Level.FINE, "Leaf=YES");
                Y originalNode = getOriginalNode(layoutNode);
                // The parent is looked up in the original graph and mapped back with
                // getLayoutNode, so all leaves of one parent share one bucket key.
                Y parent = originalNode.Q().X();
                LOG.log(Level.FINE, "Parent: {0}", parent);
                parent = getLayoutNode(parent);
                X leafNodes = leafNodeMap.get(parent);
                if(leafNodes == null)
                {
                    leafNodes = new X();
                    leafNodeMap.put(parent, leafNodes);
                }
                leafNodes.add(layoutNode);
                layoutMap.set(layoutNode, inner);
            }
            else
            {
                LOG.log(Level.FINE, "Leaf=NO");
                layoutMap.set(layoutNode, outer);
            }

            LOG.log(Level.FINE, "Index: {0}\n", index);
            nodeId.set(layoutNode, index++);
            nodeCursor.next();                    
        }           

        // Group ids start at 1073741823 (2^30 - 1) and count up, which keeps them apart from the
        // node ids 0..n-1 while n stays below that value; three parents yield 1073741823,
        // 1073741824 and 1073741825.
        int groupIndex = 1073741823;
        for(X list : leafNodeMap.values())
        {
            // One new group node per parent is flagged true under groupKey, and each leaf in that
            // bucket gets the group's id as its parentNodeId.
            Y groupNode = layoutGraph.w();
            groupKey.setBool(groupNode, true);
            nodeId.set(groupNode, groupIndex);
            
            E listCursor = list.ġ();
            while(listCursor.ok())
            {
                Y node = listCursor.B();
                parentNodeId.set(node, groupIndex);
                listCursor.next();
            }
            
            // The group node joins _newNodes, the set handed to ElneroHierarchicLayouter in
            // doLayout.
            if(_incremental)
                _newNodes.add(groupNode);
            groupIndex++;
        }
    }
    
    private void logWarning(String msg) {
        getLogger().log(Level.WARNING, msg);
    }

    private Logger getLogger() {
        return Logger.getLogger(ElneroLayouter.class.getName());
    }

    /**
     * Reverses configureGroups: each node of the X built from the node cursor and the K.A provider
     * is passed to graph.B. The four maps are disposed even when a null cursor or provider only
     * logs a warning.
     */
    private void restoreGroups(RA graph)
    {
        E nodes = graph.¤();
        if (nodes == null) {
            logWarning("LayoutGraph.nodes() returned null.");
        } else {
            dalrarel.A.A.K dataProvider = graph.B(K.A);
            if (dataProvider == null) {
                logWarning("GROUP_DPKEY data provider is null.");
            } else {
                X groups = new X(nodes, dataProvider);
                E groupCursor = groups.ġ();
                while (groupCursor.ok()) {
                    graph.B(groupCursor.B());
                    groupCursor.next();
                }
            }
        }
        
        disposeNodeMap(graph, K.E);
        disposeNodeMap(graph, K.B);
        disposeNodeMap(graph, K.A);
        disposeNodeMap(graph, t.Ⴏ);
    }
   
    /**
     * The inner finally runs restoreGroups once a core has been chosen, and the outer finally
     * clears _leafNodes even if initialize fails; exceptions go to Exceptions.printStackTrace and
     * do not propagate to the caller.
     */
    @Override
    public void doLayout(RA graph)
    {        
        LOG.fine("Layout Start");
        
        try
        {
            // The node dump walks the graph only when FINE logging is enabled.
            if(LOG.isLoggable(Level.FINE))
            {
                E nodeCursor = graph.¤();
                while(nodeCursor.ok())
                {
                    Y node = nodeCursor.B();
                    LOG.log(Level.FINE, "{0}", node);
                    nodeCursor.next();
                }
            }
            
            initialize(graph);
            
            n coreLayouter;
            // The incremental branch sets n(60.0) and K((byte)0) on an m core and wraps it in
            // ElneroHierarchicLayouter with _newNodes; the other branch uses
            // FastHierarchicLayouter with a minimal first segment length of 60.0.
            if (_incremental)
            {
                m incrementalCore = new m();   
                incrementalCore.n(60.0);
                incrementalCore.K((byte)0);
                ElneroHierarchicLayouter hierarchic = new ElneroHierarchicLayouter(_newNodes);
                hierarchic.setCoreLayouter(incrementalCore);
                coreLayouter = hierarchic;
            }
            else {
                C hierarchicLayouter = new FastHierarchicLayouter();
                hierarchicLayouter.setMinimalFirstSegmentLength(60.0);
                coreLayouter = hierarchicLayouter;
            }
                                    
            try
            {                
                // Non-leaf nodes get the hierarchic core, leaves the MatrixLayouter grid.
                configureGroups(coreLayouter, new MatrixLayouter());
                
                t layoutModel = new t();
                B groupLayouter = new B(layoutModel);
                groupLayouter.doLayout(graph);
                
                // Runs after groupLayouter.doLayout, so it reads the positions that layout
                // produced.
                repositionEdges();
            }
            catch(Exception x)
            {
                Exceptions.printStackTrace(x);
            }
            finally
            {
                restoreGroups(graph);
            }
        }
        catch(Exception x)
        {
            Exceptions.printStackTrace(x);
        }
        finally
        {
            _leafNodes = null;
        }
        
        LOG.fine("Layout End");
    }
    
    /**
     * For each leaf node with a non-null Q() edge, clears the points of that edge's layout and
     * sets both ends through B and D, from P of edge.X() and P of the leaf itself. It reads
     * _leafNodes, so it only works inside doLayout.
     */
    private void repositionEdges()
    {
        RA layoutGraph = getLayoutGraph();
        E nodeCursor = layoutGraph.¤();
        while(nodeCursor.ok())
        {
            Y layoutNode = nodeCursor.B();
            if(_leafNodes.contains(layoutNode))
            {
                H edge = layoutNode.Q();
                if(edge != null)
                {
                    P layout = layoutGraph.Q(edge);
                    layout.clearPoints();
                    layoutGraph.B(edge, layoutGraph.P(edge.X()));
                    layoutGraph.D(edge, layoutGraph.P(layoutNode));
                }
            }
            nodeCursor.next();
        }
    }

    /**
     * True only when C() is 0 and O() is 1.
     */
    private static boolean isLeefNode(Y node)
    {
        return node.C() == 0 && node.O() == 1;
    }

    /**
     * For every new node with O() > 0, walks its M() edges and collects each edge's X() end. The
     * parents go into a separate set and are added after the loop, because adding to _newNodes
     * while iterating it would throw ConcurrentModificationException.
     */
    private void expandNewNodesToParents()
    {
        Set parents = new HashSet();
        for (Y node : _newNodes)
        {
            if(node.O() > 0)
            {
                Z edges = node.M();
                while(edges.ok())
                {
                    parents.add(edges.D().X());
                    edges.next();
                }
            }
        }
        _newNodes.addAll(parents);
    }
    
    /**
     * Sorts a copy of all nodes by ascending "nodeOrder" value and logs both compared ids; ids 5
     * and 2 give 3, so the node with 2 comes first.
     */
    private X getSortedNodes(RA graph)
    {        
        final dalrarel.A.A.K idProvider = graph.B("nodeOrder");
        X nodes = new X(graph.¤());
        nodes.sort(new Comparator<Y>()
        {
            @Override
            public int compare(Y o1, Y o2)
            {
                int o1Int = idProvider.getInt(o1);
                LOG.log(Level.FINE, "{0}->{1}", new Object[]{o1Int, getOriginalNode(o1)});
                int o2Int = idProvider.getInt(o2);
                LOG.log(Level.FINE, "{0}->{1}", new Object[]{o2Int, getOriginalNode(o2)});
                return o1Int - o2Int;
            }
        });
        return nodes;
    }
}
