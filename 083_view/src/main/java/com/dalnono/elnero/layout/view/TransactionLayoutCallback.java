/*
 * Records the node centers and link paths of a Graph2D before a layout runs. When later run as a
 * callback, it commits the difference as one layout-change transaction, using a transaction number
 * reserved at construction. The constructor captures the "before" state for the nodes the provider
 * selects, or for all nodes when the provider is null. It also alters the recorded state of new
 * nodes so they register as changed. A life-cycle listener flags this graph's closing, which turns
 * run into a no-op; while the graph store is not open, run retries after one second.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.GraphLifeCycleManager;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphPositionAndPathHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.swing.Timer;

import org.openide.util.Exceptions;

import y.base.DataProvider;
import y.base.Edge;
import y.base.EdgeCursor;
import y.base.Graph;
import y.base.Node;
import y.base.NodeCursor;
import y.view.Graph2D;

public class TransactionLayoutCallback implements Runnable {
    private final GraphID _graphID;
    private final Graph2D _graph2D;
    private final Map<EntityID, Point> _centersBefore;
    private final Map<LinkID, List<Point>> _pathsBefore;
    private final Runnable _delegate;
    private final DataProvider _nodeProvider;
    private final boolean _isSignificant;
    /**
     * Reserved from the graph's transactor before the layout runs and handed to the commit, so the
     * commit uses that reservation rather than a later one.
     */
    private final int _reservedNumber;
    private boolean _graphClosed = false;
    private final PropertyChangeListener _listener;

    public TransactionLayoutCallback(Graph2D graph2D, DataProvider nodeProvider, Set<Node> newNodes, Runnable delegate, boolean isSignificant) {
        _graph2D = graph2D;
        _nodeProvider = nodeProvider;
        Set<EntityID> entities = getEntityIDs(graph2D, nodeProvider);
        _centersBefore = GraphPositionAndPathHelper.getViewCenters(graph2D, entities);
        _pathsBefore = GraphPositionAndPathHelper.getViewPathsForEntities(graph2D, entities);
        _delegate = delegate;
        _isSignificant = isSignificant;
        _graphID = GraphIDProvider.forGraph(graph2D);
        _reservedNumber = GraphTransactorRegistry.getDefault().get(_graphID).reserve();
        // Must follow the two captures above, because it edits the captured centers and paths in
        // place.
        ensureLayoutChangeForNewNodes(newNodes, _centersBefore, _pathsBefore);
        
        _listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("graphClosing".equals(evt.getPropertyName())) {
                    // Only the closing of this graph matters; the listener then unregisters
                    // itself, so the flag is set at most once.
                    if(evt.getNewValue().equals(_graphID)) {
                        GraphLifeCycleManager.getDefault().removePropertyChangeListener(this);
                        _graphClosed = true;
                    }
                }
            }
        };
        GraphLifeCycleManager.getDefault().addPropertyChangeListener(_listener);
    }

    @Override
    public void run() {
        if(_graphClosed) {
            return;
        }
        // Once run proceeds, closing is no longer tracked, so the listener is dropped here.
        GraphLifeCycleManager.getDefault().removePropertyChangeListener(_listener);
        
        try {
            WindowUtil.showWaitCursor();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            if(!graphStore.isOpen()) {
                // The store is not open yet, so a one-shot Swing Timer calls run again after 1000
                // ms; neither the commit nor the delegate happens in this pass.
                Timer timer = new Timer(1000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        run();
                    }
                });
                timer.setRepeats(false);
                timer.start();
            }else{
                try {
                    // Recomputed after the layout, so nodes that the provider selects now are
                    // compared against the before maps captured in the constructor.
                    Set<EntityID> entitiesAfter = getEntityIDs(_graph2D, _nodeProvider);
                    GraphTransactionHelper.commitLayoutChanges(new SimilarStrings("Change layout"), _graph2D, entitiesAfter, _centersBefore, _pathsBefore, _reservedNumber, _isSignificant);
                } catch (Exception ex) {
                    Exceptions.printStackTrace(ex);
                } finally {
                    // Placed in finally so the delegate still runs when the commit throws.
                    if (_delegate != null) {
                        _delegate.run();
                    }
                }
            }
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        } finally {
            // Runs on every path, including when only a retry was scheduled, so each
            // showWaitCursor call is paired with this one.
            WindowUtil.hideWaitCursor();
        }
    }
    
    /**
     * Walks every node of the wrapper's graph and keeps a node's entity ID when the provider is
     * null or its getBool value is true; the set collapses duplicate IDs.
     */
    private Set<EntityID> getEntityIDs(Graph2D graph2D, DataProvider nodeProvider) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph2D);
        Set<EntityID> ids = new HashSet<EntityID>();
        Graph g = wrapper.getGraph();
        NodeCursor nc = g.nodes();
        while(nc.ok()) {
            Node node = nc.node();
            if(nodeProvider == null || nodeProvider.getBool(node)) {
                ids.add(wrapper.entityID(node));
            }
            nc.next();
        }
        return ids;
    }
    
    private void ensureLayoutChangeForNewNodes(Set<Node> newNodes, Map<EntityID, Point> centersBefore, Map<LinkID, List<Point>> pathsBefore) {
        // Drops nodes that are no longer in any graph (getGraph returns null); this mutates the
        // caller's set.
        Iterator<Node> it = newNodes.iterator();
        while(it.hasNext()) {
            Node node = it.next();
            if(node.getGraph() == null) {
                it.remove();
            }
        }
        
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(_graph2D);
        for (Node node : newNodes) {
            EntityID entityID = wrapper.entityID(node);
            // Nodes without an entity ID are skipped entirely.
            if (entityID != null) {
                Point old = centersBefore.get(entityID);
                if(old != null) {
                    // shift the recorded position so the new node always counts as moved
                    old.translate(0, -5);
                }
                // For each incident edge whose link already has a recorded path, the path is
                // replaced with the fixed two-point path (0,2) to (0,0), so the recorded path
                // differs from the post-layout one. Links with no recorded path stay unrecorded.
                // An edge between two new nodes is replaced twice, with the same result.
                EdgeCursor ec = node.edges();
                while(ec.ok()) {
                    Edge edge = ec.edge();
                    ElneroLink link = wrapper.link(edge);
                    if(link != null) {
                        LinkID id = (LinkID)link.getID();
                        List<Point> path = pathsBefore.get(id);
                        if(path != null) {
                            path = new ArrayList<Point>();
                            path.add(new Point(0, 2));
                            path.add(new Point(0, 0));
                            pathsBefore.put(id, path);
                        }
                    }
                    ec.next();
                }
            }
        }
    }
}
