/*
 * Extends the eA move handling so that dragging nodes ends as one layout transaction. When the
 * move starts it snapshots the centers of the moved entities and the paths tied to them, clears
 * their bends and marks the graph's data object modified. When the move ends it commits a
 * transaction from those snapshots to the current layout, resets them and places labels again. The
 * two snapshot fields carry state between these callbacks.
 */
package com.dalnono.elnero.ui.graph.view2d;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.view.GraphStoreView;
import com.dalnono.elnero.graph.store.view.GraphStoreViewRegistry;
import com.dalnono.elnero.graph.wrapper.GraphIDProvider;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.actions.PlaceLabelsAction;
import com.dalnono.elnero.ui.graph.data.GraphDataObject;
import com.dalnono.elnero.ui.graph.data.GraphDataUtils;
import com.dalnono.elnero.ui.graph.transactions.GraphPositionAndPathHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;

import java.awt.Point;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

import org.openide.util.Exceptions;
import org.openide.util.actions.SystemAction;

import dalrarel.A.A.E;
import dalrarel.A.A.X;
import dalrarel.A.A.Y;
import dalrarel.A.A.Z;
import dalrarel.A.J.SA;
import dalrarel.A.J.eA;
import dalrarel.A.J.q;

/**
 * Move mode that clears the bends on the edges of the moved nodes when a move
 * starts, and records the move as a layout transaction when it ends.
 *
 */
public class BendClearingMoveMode extends eA {

    private static final Logger LOG = Logger.getLogger(BendClearingMoveMode.class.getName());
    /**
     * Before-move snapshots, empty between moves; set in selectionMoveStarted and consumed by
     * createTransaction.
     */
    private Map<EntityID, Point> _centersBefore;
    private Map<LinkID, List<Point>> _pathsBefore;

    public BendClearingMoveMode() {
        // Start empty rather than null so a commit without a prior start still gets valid maps.
        _centersBefore = Collections.emptyMap();
        _pathsBefore = Collections.emptyMap();
        setRemovingInnerBends(true);
    }

    @Override
    protected void selectionMoveStarted(double x, double y) {
        LOG.fine("Move started");
        X nodes = this.getNodesToBeMoved();
        Set<EntityID> entityIDs = toEntityIDs(nodes);
        // Snapshots are taken before clearBends; otherwise the recorded paths would already lack
        // the bends and the committed before state would not match the original layout.
        _centersBefore = GraphPositionAndPathHelper.getViewCenters(view.getGraph2D(), entityIDs);
        _pathsBefore = GraphPositionAndPathHelper.getViewPathsForEntities(view.getGraph2D(), entityIDs);
        clearBends(nodes);
        super.selectionMoveStarted(x, y);
        GraphDataObject gdo = GraphDataUtils.getGraphDataObject(view.getGraph2D());
        if (gdo != null) {
            gdo.setModified(true);
        }
    }

    protected void selectionMovedAction(double x, double y, double dx, double dy) {
        LOG.fine("Move action");
        // Commits while the snapshots still hold the pre-move state, then empties them so the next
        // move starts fresh.
        createTransaction();
        _centersBefore = Collections.emptyMap();
        _pathsBefore = Collections.emptyMap();

        // Labels are placed again after the nodes have moved; skipped if the action is not
        // available.
        PlaceLabelsAction action = SystemAction.get(PlaceLabelsAction.class);
        if (action != null) {
            action.perform(view.getGraph2D(), null);
        }
    }

    @Override
    public void reactivateParent() {
        LOG.fine("Reactivate parent");
        super.reactivateParent();
    }

    private void clearBends(X nodes) {
        SA graph = view.getGraph2D();
        for (E nc = nodes.ġ(); nc.ok(); nc.next()) {
            Y node = nc.B();
            Z ec = node.I();
            while (ec.ok()) {
                q er = graph.X(ec.D());
                if (er != null) {
                    er.clearBends();
                }
                ec.next();
            }
        }
    }

    /**
     * Builds a description of "Move selected " followed by the text GraphTransactionHelper derives
     * from the model entities behind the moved view entities, then commits the view graph's layout
     * for those entities against the saved centers and paths. A store failure is printed and no
     * transaction is committed.
     */
    private void createTransaction() {
        try {
            SA viewGraph2D = view.getGraph2D();
            GraphID graphID = GraphIDProvider.forGraph(viewGraph2D);
            X nodes = this.getNodesToBeMoved();
            Set<EntityID> entitiesAfter = toEntityIDs(nodes);

            GraphStoreView graphStoreView = GraphStoreViewRegistry.getDefault().getDefaultView(graphID);
            Set<EntityID> modelEntities = graphStoreView.getModelViewMappings().getModelEntities(entitiesAfter);
            String description = "Move selected " + GraphTransactionHelper.getDescriptionForEntityIDs(graphID, modelEntities, true);
            GraphTransactionHelper.commitLayoutChanges(new SimilarStrings(description), viewGraph2D, entitiesAfter, _centersBefore, _pathsBefore, true);
        } catch (GraphStoreException ex) {
            Exceptions.printStackTrace(ex);
        }
    }

    /**
     * Presizes the set to the node count; nodes mapping to the same ID collapse into one entry.
     */
    private Set<EntityID> toEntityIDs(X nodes) {
        SA graph2D = this.getGraph2D();
        GraphWrapper wrapper = ElneroGraphManager.getWrapper(graph2D);
        Set<EntityID> entities = new HashSet<EntityID>(nodes.size());
        for (E nc = nodes.ġ(); nc.ok(); nc.next()) {
            Y node = nc.B();
            entities.add(wrapper.entityID(node));
        }
        return entities;
    }
}
