package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

/**
 * Adds a property chosen in the dialog to the PropertyBag of each selected node. The change is
 * applied directly, not as a graph transaction.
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
            
            for (Node node : nodes) {
                // Every node is assumed to expose a PropertyBag. If one does not, lookup gives
                // null and the next line throws.
                PropertyBag provider = (PropertyBag) node.getLookup().lookup(PropertyBag.class);
                provider.addProperty(pd);
            }
        }
    }

    @Override
    protected boolean enable(Node[] nodes) {
        return nodes != null && nodes.length > 0;
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Runs on the calling thread, because a dialog is shown.
        return false;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/propertyview/ImageProperty.png";
    }

}
