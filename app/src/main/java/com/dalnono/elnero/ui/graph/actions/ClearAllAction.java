/*
 * Deletes every entity of the active graph view once the user confirms a yes/no dialog.
 * CookieAction enables it only when the activated window offers a GraphViewCookie. The delete goes
 * to GraphTransactionHelper as a single call with every entity ID of the view graph.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.ui.graph.GraphView;
import com.dalnono.elnero.ui.graph.GraphViewCookie;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;

import java.util.Set;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

import dalrarel.A.J.SA;

public class ClearAllAction extends CookieAction<GraphViewCookie> {
    public ClearAllAction() {
        super(GraphViewCookie.class);
    }

    @Override
    public String getName() {
        return "Clear Graph";
    }

    @Override
    protected void performAction(GraphViewCookie cookie) {
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation("Clear entire graph contents?", "Clear contents?");
        // Any answer other than YES, including closing the dialog, leaves the graph untouched.
        if (DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.YES_OPTION) {
            // CookieAction.actionPerformed only calls performAction with a non-null cookie, so
            // this is a second guard.
            if (cookie != null) {
                GraphView graphView = cookie.getGraphView();
                SA viewGraph = graphView.getViewGraph();
                Set<EntityID> entityIDs = GraphStoreHelper.getEntityIDs(viewGraph);
                GraphID graphID = GraphViewManager.getDefault().getGraphID(viewGraph);
                SimilarStrings description = new SimilarStrings("%sClear all", "", "Revert ");
                // All IDs collected from the view graph are passed together in one call, not one
                // entity at a time.
                GraphTransactionHelper.doDeleteEntities(description, graphID, entityIDs);
            }
        }
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/actions/ClearAll.png";
    }
}
