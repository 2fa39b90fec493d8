/*
 * Opens the display-info dialog on the entity behind a single selected node and, on OK, records
 * the change as one undoable graph transaction. A clone taken before the dialog is the before
 * state. The entity itself, handed to the dialog under DisplayInfoFormController.ENTITY, is the
 * after state. The modified stamp is updated only when the entity no longer equals the clone.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.GraphEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.ui.graph.GraphUser;
import com.dalnono.elnero.ui.graph.ModifiedHelper;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.util.Collections;

import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class EditPropertyMappingsAction extends NodeAction {
    @Override
    protected void performAction(Node[] nodes) {
        // Beyond what enable checks, this also requires a GraphEntity, whose graph ID targets the
        // transaction. If either lookup fails, nothing happens.
        if(nodes != null && nodes.length > 0){
            ElneroEntity entity = nodes[0].getLookup().lookup(ElneroEntity.class);
            GraphEntity graphEntity = nodes[0].getLookup().lookup(GraphEntity.class);
            if(entity != null && graphEntity != null){
                GraphID graphID = graphEntity.getGraphID();
                // Cloned before the dialog opens, so it keeps the earlier mappings for the
                // comparison and for undo.
                ElneroEntity entityBefore = entity.createClone();
                EditDialogDescriptor vd = new EditDialogDescriptor("Edit Property Mappings", new DisplayInfoFormController());
                vd.putProperty(DisplayInfoFormController.ENTITY, entity);
                if(DialogDisplayer.getDefault().notify(vd) == EditDialogDescriptor.OK_OPTION){
                    // The description is built from the clone taken before the edit.
                    String description = "Change property mappings of " + 
                            GraphTransactionHelper.getDescriptionForEntities(graphID, Collections.singleton(entityBefore), true);
                    if(!entity.isCopy(entityBefore)){
                        ModifiedHelper.updateModified(GraphUser.getUser(graphID), entity);
                    }
                    // On OK the transaction is submitted whether or not anything changed.
                    GraphTransactionHelper.doEntityChanged(graphID, new SimilarStrings(description), entityBefore, entity);
                }
            }
        }
    }

    @Override
    protected boolean enable(Node[] nodes) {
        // Only exactly one node carrying an ElneroEntity enables the action; selections of several
        // nodes are rejected.
        if (nodes != null && nodes.length == 1) {
            ElneroEntity entity = nodes[0].getLookup().lookup(ElneroEntity.class);
            return entity != null;
        }
        return false;
    }

    @Override
    public String getName() {
        return "Add Property...";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/propertyview/PropertyMapping.png";
    }
}
