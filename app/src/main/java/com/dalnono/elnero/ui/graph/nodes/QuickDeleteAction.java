/*
 * Asks the user to confirm, then deletes from the top graph either the selected entities or, only
 * when no entity is selected, the selected links. actionPerformed sends the matching analytics
 * event and hands the IDs to deleteEntities or deleteLinks. Each of those opens an update on the
 * graph's store, builds a description from a "%s" prefix with the words Delete and Add, and calls
 * the transaction helper. The wait cursor covers the whole deletion, and a store exception is
 * reported without being rethrown.
 */
package com.dalnono.elnero.ui.graph.nodes;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.GraphStoreRegistry;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.ui.graph.actions.TopGraphPartSelectionAction;
import com.dalnono.elnero.ui.graph.analytics.DeleteEntityOnGraphEvent;
import com.dalnono.elnero.ui.graph.analytics.DeleteLinkEvent;
import com.dalnono.elnero.ui.graph.impl.SelectiveGlobalActionContext;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.WindowUtil;

import java.util.Set;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.util.Exceptions;

/**
 * Deletes the selected entities (or, if no entities are selected, the selected
 * links) in the top graph after asking for confirmation.
 */
public class QuickDeleteAction extends TopGraphPartSelectionAction {
    public QuickDeleteAction() {
        // Stores 200 under the "position" key of this action's values.
        putValue("position", 200);
    }
    
    @Override
    protected void actionPerformed() {
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation("Delete the selected items?", "Delete");
        // Any answer other than YES, including closing the dialog, returns before anything is
        // touched.
        if(DialogDisplayer.getDefault().notify(nd) != NotifyDescriptor.YES_OPTION) {
            return;
        }
        
        // Shown before any store access and hidden in the finally block, so the cursor is restored
        // even when a deletion throws.
        WindowUtil.showWaitCursor();
        try {
            GraphID graphID = getTopGraphID();
            SelectiveGlobalActionContext selection = getSelectionContext();
            Set<EntityID> entities = selection.getSelectedModelEntities();
            // Entities take priority: with both entities and links selected, only the entities are
            // deleted here. The event is sent before the deletion, so it is recorded even if the
            // deletion fails.
            if (!entities.isEmpty()) {
                DeleteEntityOnGraphEvent.send();
                deleteEntities(graphID, entities);
            } else {
                DeleteLinkEvent.send();
                Set<LinkID> links = selection.getSelectedModelLinks();
                deleteLinks(graphID, links);
            }
        } catch (GraphStoreException ex) {
            // Reported through the platform's Exceptions utility and not rethrown, so the action
            // ends normally after the cursor is hidden.
            Exceptions.printStackTrace(ex);
        } finally {
            WindowUtil.hideWaitCursor();
        }
    }

    @Override
    public String getName() {
        return "Delete";
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/ui/graph/resources/Delete.png";
    }

    private void deleteLinks(GraphID graphID, Set<LinkID> modelLinkIDs) throws GraphStoreException {
        // Stays null until the registry returns a store, so the finally block ends an update only
        // once a store was obtained; if beginUpdate itself throws, endUpdate is still called.
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();
            // The leading %s placeholder is left unfilled here; the string goes to SimilarStrings
            // together with the words Delete and Add.
            String descriptionStr = "%s " + GraphTransactionHelper.getDescriptionForLinkIDs(graphID, modelLinkIDs, true);
            SimilarStrings description = new SimilarStrings(descriptionStr, "Delete", "Add");

            GraphTransactionHelper.doDeleteLinks(description, graphID, modelLinkIDs);
        } finally {
            if (graphStore != null) {
                // Runs on success and failure alike, closing the update opened by beginUpdate.
                graphStore.endUpdate(true);
            }
        }
    }

    /**
     * Same steps as deleteLinks, but builds the description from entity IDs and deletes entities.
     */
    private void deleteEntities(GraphID graphID, Set<EntityID> modelEntityIDs) throws GraphStoreException {
        GraphStore graphStore = null;
        try {
            graphStore = GraphStoreRegistry.getDefault().forGraphID(graphID);
            graphStore.beginUpdate();
            String descriptionStr = "%s " + GraphTransactionHelper.getDescriptionForEntityIDs(graphID, modelEntityIDs, true);
            SimilarStrings description = new SimilarStrings(descriptionStr, "Delete", "Add");

            GraphTransactionHelper.doDeleteEntities(description, graphID, modelEntityIDs);
        } finally {
            if (graphStore != null) {
                graphStore.endUpdate(true);
            }
        }
    }
    
}
