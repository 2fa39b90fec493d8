/*
 * Records the view positions and edge paths of the chosen entities when it is constructed. When
 * run after a layout, it commits the difference as one layout change and then runs the wrapped
 * callback. Construction must happen before the layout moves anything, because the snapshot taken
 * there is the before state given to GraphTransactionHelper.commitLayoutChanges. The transaction
 * number reserved from the view's GraphTransactor is passed along with it. For new nodes, the
 * recorded positions and edge paths are altered at construction so that the commit sees a change
 * for them.
 */
package com.dalnono.elnero.layout.view;

import com.dalnono.elnero.core.Guid;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.GraphWrapper;
import com.dalnono.elnero.graph.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactor;
import com.dalnono.elnero.ui.graph.transactions.GraphPositionAndPathHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.Point;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.openide.util.Exceptions;

import dalrarel.A.A.K;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.I.QA;

/**
 * Ensures that the Elnero graph transaction is closed after a layout.
 * Pass this into the view layout's doLayout call.
 *
 */
public class TransactionLayoutCallback implements Runnable {
    private QA _graph2D;
    /**
     * Keyed by entity ID. ensureLayoutChangeForNewNodes shifts the Point objects held here in
     * place.
     */
    private Map<Guid, Point> _positionsBefore;
    private Map<Guid,List<Point>> _pathsBefore;
    private Runnable _delegate;
    private K _nodeProvider;
    private boolean _isSignificant;
    /**
     * Reserved in the constructor, before the layout runs, and handed to the commit in run().
     */
    private int _reservedNumber;
    
    public TransactionLayoutCallback(QA graph, K nodeProvider, Set<Y> newNodes, Runnable delegate, boolean isSignificant) {
        _graph2D = graph;
        _nodeProvider = nodeProvider;
        
        Set<ElneroEntity> entities = getEntities(graph, nodeProvider);
        _positionsBefore = GraphPositionAndPathHelper.getViewPositions(graph, entities);
        _pathsBefore = GraphPositionAndPathHelper.getViewPathsForEntities(graph, entities);
        _delegate = delegate;
        _isSignificant = isSignificant;
        
        _reservedNumber = GraphTransactor.getForView(graph).reserve();
        
        // Runs last because it edits the two snapshot maps captured just above.
        ensureLayoutChangeForNewNodes(newNodes, _positionsBefore, _pathsBefore);
    }
    
    @Override
    public void run() {
        try {
            // Entities are collected again after the layout through the same provider, so the
            // commit compares the same selection rule against the before snapshot.
            Set<ElneroEntity> entities = getEntities(_graph2D, _nodeProvider);
            SimilarStrings description = new SimilarStrings("Change layout");                
            GraphTransactionHelper.commitLayoutChanges(description, _graph2D, entities, _positionsBefore, _pathsBefore, _reservedNumber, _isSignificant);
        } catch (Exception ex) {
            // A failed commit is only printed. The finally block still runs the delegate, so the
            // caller's callback fires whether or not the commit succeeded.
            Exceptions.printStackTrace(ex);
        } finally {
            if(_delegate != null) {
                _delegate.run();
            }
        }
    }
    
    /**
     * With a null provider every entity in the wrapper is kept; otherwise only entities whose node
     * passes the provider's getBool are kept.
     */
    private Set<ElneroEntity> getEntities(QA graph, K nodeProvider){
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph);
        Set<ElneroEntity> entities = new HashSet();
        for(ElneroEntity entity : wrapper.entities()){
            Y node = wrapper.node(entity);
            if(nodeProvider == null || nodeProvider.getBool(node)){
                entities.add(entity);
            }
        }
        return entities;
    }
    
    private void ensureLayoutChangeForNewNodes(Set<Y> newNodes, Map<Guid, Point> positions, Map<Guid,List<Point>> paths){
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(_graph2D);
        for (Y node : newNodes) {
            ElneroEntity entity = wrapper.entity(node);
            if (entity != null) {
                // Example: a recorded (120, 40) becomes (120, 35), so a commit still registers a
                // move even if the layout leaves the node at (120, 40). Nodes without an entity or
                // without a recorded position are skipped.
                Point pos = positions.get(entity.getID());
                if (pos != null) {
                    //Shift the recorded position up so that the layout always differs from it
                    pos.translate(0, -5);
                }

                
                // Every edge the cursor yields is visited. Links with no recorded path, or edges
                // with no link, are left untouched.
                Z edgeCursor = node.I();
                while(edgeCursor.ok()){
                    ElneroLink link = wrapper.link(edgeCursor.edge());
                    if(link != null){
                        Guid linkid = link.getID();
                        if(paths.get(linkid) != null){
                            //Replace the recorded path with a distinct one
                            ArrayList<Point> newPath = new ArrayList<Point>();
                            newPath.add(new Point(0, 2));
                            newPath.add(new Point(0, 0));

                            // Only entries already present are overwritten, so the path map never
                            // gains a link the snapshot lacked.
                            paths.put(linkid, newPath);
                        }
                    }
                    edgeCursor.next();
                }
            }
        }
    }
}
