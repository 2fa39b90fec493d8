/*
 * The dialog values are read with AddImageFormController's key constants, so the action and the
 * controller agree on the names. The entities come from each node's lookup, and the graph comes
 * from the first node. The action runs synchronously and is enabled for any non-empty node
 * selection.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.ui.graph.transactions.GraphTransactionHelper;
import com.dalnono.elnero.util.SimilarStrings;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.util.HashMap;
import java.util.Map;

import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

/**
 * Adds a property chosen in the dialog to the entity of each selected node, as one graph
 * transaction.
 */
public class AddImagePropertyAction extends NodeAction {

    public String getName() {
        return "Add Image...";
    }

    @Override
    protected void performAction(Node[] nodes) {
        EditDialogDescriptor vd = new EditDialogDescriptor("Add Image", new AddImageFormController());

        if(DialogDisplayer.getDefault().notify(vd) == EditDialogDescriptor.OK_OPTION){
            String name = (String) vd.getProperty(AddImageFormController.UNIQUE_NAME);
            TypeDescriptor type = (TypeDescriptor) vd.getProperty(AddImageFormController.TYPE_DESCRIPTOR);
            String displayName = (String) vd.getProperty(AddImageFormController.DISPLAY_NAME);
            
            PropertyDescriptor pd = new PropertyDescriptor(type.getType(), name, displayName);
            
            // A node's entity is a copy read from the graph store, so the property goes on a clone
            // and all clones are committed as one undoable change.
            Map<ElneroEntity, ElneroEntity> beforeAfter = new HashMap<>();
            // The map is keyed by the original entity. If two nodes yield equal entities, the
            // later clone replaces the earlier one.
            for (Node node : nodes) {
                ElneroEntity entity = node.getLookup().lookup(ElneroEntity.class);
                ElneroEntity after = entity.createClone();
                after.addProperty(pd);
                beforeAfter.put(entity, after);
            }
            // The graph ID is taken from nodes[0] only, so all selected nodes are treated as
            // belonging to that graph.
            GraphID graphID = nodes[0].getLookup().lookup(GraphID.class);
            // The single %s slot takes "Add" or "Remove". For example, "Add image property
            // "Photo"" when doing and "Remove image property "Photo"" when undoing.
            SimilarStrings description = new SimilarStrings("%s image property \"" + SimilarStrings.escape(displayName) + "\"", "Add", "Remove");
            GraphTransactionHelper.doEntitiesChanged(graphID, description, beforeAfter);
        }
    }

    @Override
    protected boolean enable(Node[] nodes) {
        // A null or empty selection disables the action, which also guarantees that nodes[0]
        // exists in performAction.
        return nodes != null && nodes.length > 0;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // With false, NodeAction runs performAction synchronously on the invoking thread, where
        // the modal dialog is shown.
        return false;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/propertyview/ImageProperty.png";
    }

}
