/*
 * Wraps a layout's completion callback so that the position change the layout caused becomes an
 * undoable transaction. The constructor must run before the layout: it snapshots centers and edge
 * paths of the selected entities, reserves a transaction number, and adjusts that snapshot for new
 * nodes. run then reads the entities again and passes both states to
 * GraphTransactionHelper.commitLayoutChanges before calling the wrapped delegate. A graphClosing
 * listener for the same graph turns run into a no-op if the graph closes first, and while the
 * graph store is not open run retries itself on a one-second Swing timer.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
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

import dalrarel.A.A.D;
import dalrarel.A.A.E;
import dalrarel.A.A.H;
import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.J.SA;

/**
 * Detects layout changes and remembers these as undoable transaction.
 * 
 */
public class TransactionLayoutCallback implements Runnable {
    private final GraphID _graphID;
    private final SA _graph2D;
    private final Map<EntityID,Point> _centersBefore;
    private final Map<LinkID,List<Point>> _pathsBefore;
    private final Runnable _delegate;
    /**
     * When non-null, only nodes whose getBool is true are recorded; null means every node.
     */
    private final K _nodeProvider;
    private final boolean _isSignificant;
    private final int _reservedNumber;
    /**
     * Set by the graphClosing listener; once true, run returns without committing or running the
     * delegate.
     */
    private boolean _graphClosed = false;
    private final PropertyChangeListener _listener;
    
    public TransactionLayoutCallback(SA graph2D, K nodeProvider, Set<Y> newNodes, Runnable delegate, boolean isSignificant) {
        this._graph2D = graph2D;
        this._nodeProvider = nodeProvider;
        
        //capture the positions and paths before the layout
        Set<EntityID> entityIDs = getEntityIDs(graph2D, nodeProvider);
        _centersBefore = GraphPositionAndPathHelper.getViewCenters(graph2D, entityIDs);
        _pathsBefore = GraphPositionAndPathHelper.getViewPathsForEntities(graph2D, entityIDs);
        
        this._delegate = delegate;
        this._isSignificant = isSignificant;
        this._graphID = GraphIDProvider.forGraph(graph2D);
        // reserve an object number before the graph view is modified
        this._reservedNumber = GraphTransactorRegistry.getDefault().get(_graphID).reserve();
         
        //make sure the new nodes still register a layout change
        ensureLayoutChangeForNewNodes(newNodes, _centersBefore, _pathsBefore);
        
        // Reacts only to graphClosing for this graph's ID, and unregisters itself on that event.
        _listener = new PropertyChangeListener() {
            @Override
            public void propertyChange(PropertyChangeEvent evt) {
                if("graphClosing".equals(evt.getPropertyName())) {
                    if (evt.getNewValue().equals(_graphID))
                    {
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
        if(_graphClosed)
            return;
        // Unregisters the closing listener on the first run that passes the check; retries started
        // below run with it already removed.
        GraphLifeCycleManager.getDefault().removePropertyChangeListener(_listener);
        try {
            WindowUtil.showWaitCursor();
            GraphStore graphStore = GraphStoreRegistry.getDefault().forGraphID(_graphID);
            // wait if the graph is not open yet
            if (!graphStore.isOpen())
            {
                // When the store is not open, one more run is scheduled 1000 ms later and nothing
                // is committed now. The outer finally hides the wait cursor in between, and this
                // repeats each second until the store opens.
                Timer timer = new Timer(1000, new ActionListener() {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        TransactionLayoutCallback.this.run();
                    }
                });
                timer.setRepeats(false);
                timer.start();
            }
            else
            {
                try 
                {
                    // The after-state uses the same node filter as the snapshot.
                    Set<EntityID> entitiesAfter = getEntityIDs(_graph2D, _nodeProvider);
                    GraphTransactionHelper.commitLayoutChanges(
                        new SimilarStrings("Change layout"), _graph2D, entitiesAfter, 
                        _centersBefore, _pathsBefore,
                        _reservedNumber,
                        _isSignificant);
                }
                catch (Exception ex) {
                    // A failed commit is only reported; the finally block still runs the delegate.
                    Exceptions.printStackTrace(ex);
                }
                finally {
                    if (_delegate != null)
                        _delegate.run();
                }
            }
        }
        catch (GraphStoreException ex) {
            // Reached when looking up the store or checking whether it is open fails; the delegate
            // is not run in that case.
            Exceptions.printStackTrace(ex);
        }
        finally
        {
            WindowUtil.hideWaitCursor();
        }
    }
    
    /**
     * Walks every node of the wrapper's graph and collects the entity ID of each node that passes
     * the nodeProvider filter; a graph with no nodes gives an empty set.
     */
    private Set<EntityID> getEntityIDs(SA graph2D, K nodeProvider) {
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph2D);
        Set<EntityID> ids = new HashSet<EntityID>();
        D graph = wrapper.getGraph();
        E nodes = graph.¤();
        while(nodes.ok()){
            Y node = nodes.B();
            if(nodeProvider == null || nodeProvider.getBool(node)){
                ids.add(wrapper.entityID(node));
            }
            nodes.next();
        }
        return ids;
    }
    
    /**
     * Mutates its arguments. It removes from newNodes every node whose H() is null, and lowers
     * each remaining new node's recorded center y by 5, so (100, 200) becomes (100, 195). It also
     * replaces the recorded path of each of that node's edges with the fixed path (0,2),(0,0), so
     * the before-state no longer matches those nodes. Nodes without an entity ID are skipped.
     */
    private void ensureLayoutChangeForNewNodes(Set<Y> newNodes, Map<EntityID,Point> centersBefore, Map<LinkID,List<Point>> pathsBefore) {
        
        //drop the nodes for which H() is null
        Iterator<Y> iterator = newNodes.iterator();
        while(iterator.hasNext()){
            Y node = iterator.next();
            if(node.H() == null){
                iterator.remove();
            }
        }
        
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(_graph2D);
        for(Y node: newNodes){
            EntityID entityID = wrapper.entityID(node);
            if(entityID != null){
                Point center = centersBefore.get(entityID);
                if(center != null){
                    // Alters the Point object held in _centersBefore itself.
                    center.translate(0, -5);
                }
                Z edges = node.I();
                while(edges.ok()){
                    H edge = edges.D();
                    LinkID linkID = wrapper.linkID(edge);
                    if(linkID != null){
                        List<Point> path = pathsBefore.get(linkID);
                        // Only links that already have a before-path are replaced; a link without
                        // one gets none.
                        if(path != null){
                            path = new ArrayList<Point>();
                            path.add(new Point(0,2));
                            path.add(new Point(0,0));
                            pathsBefore.put(linkID, path);
                        }
                    }
                    edges.next();
                }
            }
        }
    }
}
