/*
 * Opens a "Details" dialog for one entity or link of a graph and, if the user confirms with OK,
 * records the changes as a transaction batch. Each public edit overload resolves its ID through
 * GraphStoreHelper and passes the part to the private edit. That method hands one clone to
 * DetailedEditPanel and keeps a second, untouched clone as the baseline. After the dialog closes,
 * update compares the two clones and builds and submits a batch only when they differ and the part
 * still exists in the graph's wrapper.
 */
package com.dalnono.elnero.ui.graph.edit;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.LinkID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.core.ElneroPart;
import com.dalnono.elnero.graph.GraphViewManager;
import com.dalnono.elnero.graph.wrapper.GraphStoreHelper;
import com.dalnono.elnero.graph.wrapper.GraphWrapper;
import com.dalnono.elnero.graph.wrapper.ElneroGraphManager;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.actions.NodeEditor;
import com.dalnono.elnero.ui.graph.transacting.GraphTransactorRegistry;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionBatch;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.ui.graph.transactions.TransactionBatchFactory;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;
import java.awt.Dialog;

import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

import dalrarel.A.J.SA;

/**
 * A detailed node editor with a dialog.
 *
 */
public class DetailedNodeEditor extends NodeEditor {

    @Override
    public boolean edit(GraphID graphID, EntityID entityID) {
        // Defaults to opening the panel on its usual tab rather than the attachment tab.
        return edit(graphID, entityID, false);
    }

    @Override
    public boolean edit(GraphID graphID, EntityID entityID, boolean showAttachmentTab) {
        ElneroEntity entity = GraphStoreHelper.getEntity(graphID, entityID);
        return this.edit(graphID, entity, showAttachmentTab);
    }

    @Override
    public boolean edit(GraphID graphID, LinkID linkID) {
        ElneroLink link = GraphStoreHelper.getLink(graphID, linkID);
        // A link that can no longer be found opens no dialog, and the call still returns true.
        if (link != null) {
            return this.edit(graphID, link, false);
        }
        
        return true;
    }
    
    /**
     * Returns true only when the dialog closed with OK. Cancelling or closing the window returns
     * false, update is skipped, and the edited clone is simply dropped without being written back.
     */
    private boolean edit(GraphID graphID, ElneroPart part, boolean showAttachmentTab) {
        // Edit a clone and keep another unmodified clone to compare against
        ElneroPart oldPart = clonePart(part);
        
        // The panel edits this second clone rather than the stored object, so changes reach the
        // graph only through the batch that update builds.
        part = clonePart(part);
        DetailedEditPanel editor = new DetailedEditPanel(graphID, part);
        
        if (showAttachmentTab) {
            editor.switchToAttachmentPanel();
        }

        JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
        outerPanel.add(editor);

        DialogDescriptor dd
                = new DialogDescriptor(
                        outerPanel, // the component in the dialog
                        "Details");                // title of the dialog
        // getValue is read straight after setVisible, so this relies on the dialog blocking until
        // the user closes it.
        Dialog dialog = DialogDisplayer.getDefault().createDialog(dd);
        dialog.setVisible(true);
        
        SA viewGraph = GraphViewManager.getDefault().getViewGraph(graphID);
        if(viewGraph != null) {
            viewGraph.ć();
        }
        
        boolean result = dd.getValue() == DialogDescriptor.OK_OPTION;
        if (result) {
            this.update(graphID, part, oldPart);
        }
        return result;
    }

    /**
     * Anything that is not an ElneroEntity is cast to ElneroLink, since those are the two kinds
     * the edit overloads pass in.
     */
    private ElneroPart clonePart(ElneroPart part) {
        if(part instanceof ElneroEntity)
            return (ElneroPart) ((ElneroEntity) part).createClone();
        else
            return (ElneroPart) ((ElneroLink) part).createClone();
    }
    
    private void update(GraphID graphID, ElneroPart part, ElneroPart oldPart) {        
        // isCopy compares the edited clone with the baseline; an unchanged part produces no batch
        // at all.
        if (!part.isCopy(oldPart)) {
            GraphTransactionBatch batch = null;
            
            GraphWrapper wrapper = ElneroGraphManager.getWrapper(graphID);
            String user = GraphUser.getUser(graphID);
            if (part instanceof ElneroEntity) {
                ElneroEntity oldEntity = (ElneroEntity) oldPart;
                ElneroEntity newEntity = (ElneroEntity) part;
                // The entity may have been removed while the dialog was open; in that case batch
                // stays null and nothing is submitted.
                if(wrapper.getEntity(newEntity.getID()) != null) {
                    // Stamps the user on the new copy before the batch is built, so the modified
                    // information travels with the update.
                    ModifiedHelper.updateModified(user, newEntity);
                    String descriptionStr = "Modify " + GraphTransactionHelper.getDescriptionForEntity(graphID, oldEntity, true);
                    SimilarStrings description = new SimilarStrings(descriptionStr);
                    batch = TransactionBatchFactory.createEntityUpdateBatch(description, oldEntity, newEntity);
                }
            } else {
                ElneroLink oldLink = (ElneroLink) oldPart;
                ElneroLink newLink = (ElneroLink) part;
                if (wrapper.getLink(newLink.getID()) != null) {
                    ModifiedHelper.updateModified(user, newLink);
                    String descriptionStr = "Modify " + GraphTransactionHelper.getDescriptionForLink(graphID, oldLink, true);
                    SimilarStrings description = new SimilarStrings(descriptionStr);
                    batch = TransactionBatchFactory.createLinkUpdateBatch(description, oldLink, newLink);
                }
            }

            // The factory may return a batch with no transactions, which is skipped just like a
            // null one.
            if (batch != null && !batch.isEmpty()) {
                GraphTransactorRegistry.getDefault().get(graphID).doTransactions(batch);
            }
        }
    }
}
