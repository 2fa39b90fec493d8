/*
 * Adds one new dynamic property to every selected node: a modal dialog run by
 * AddPropertyFormController collects a display name, unique name and data type, and after OK the
 * resulting descriptor is added to each node's PropertyBag, which is found through the node's
 * lookup.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.core.PropertyBag;
import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.typing.TypeDescriptor;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import org.openide.DialogDisplayer;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class AddDynamicPropertyAction extends NodeAction {

    protected void performAction(Node[] nodes) {
        EditDialogDescriptor dd = new EditDialogDescriptor("Add New Property", 
                new AddPropertyFormController());
        
        // The notify call blocks until the dialog closes, and any option other than OK leaves
        // every node untouched. The values are read back under the same keys that
        // AddPropertyFormController.storeSettings writes.
        if(DialogDisplayer.getDefault().notify(dd)==EditDialogDescriptor.OK_OPTION) {
            String uniqueName = (String) dd.getProperty(AddPropertyFormController.UNIQUE_NAME);
            TypeDescriptor type = (TypeDescriptor) dd.getProperty(AddPropertyFormController.TYPE_DESCRIPTOR);
            String displayName = (String) dd.getProperty(AddPropertyFormController.DISPLAY_NAME);

            // One descriptor instance is built and passed to every selected node's bag.
            PropertyDescriptor descriptor = new PropertyDescriptor(type.getType(), uniqueName, displayName);
 
            for (Node node : nodes){
                PropertyBag que = (PropertyBag) node.getLookup().lookup(PropertyBag.class);
                que.addProperty(descriptor);
            }
        }
    }
    
    @Override
    protected boolean enable(Node[] nodes) {
        return nodes != null && nodes.length > 0;
    }

    public String getName() {
        return "Add Property...";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        return false;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/propertyview/Add.png";
    }
    
}
