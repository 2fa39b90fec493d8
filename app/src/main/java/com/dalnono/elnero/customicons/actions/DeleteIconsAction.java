/*
 * Node action that destroys every selected node once the user confirms a yes/no dialog. It is
 * enabled only when at least one node is selected and each of them allows destruction.
 */
package com.dalnono.elnero.customicons.actions;

import java.io.IOException;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.Exceptions;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class DeleteIconsAction extends NodeAction {

    public DeleteIconsAction() {
        // The tooltip reuses the display name from the bundle.
        putValue(SHORT_DESCRIPTION, getName());
    }

    @Override
    public String getName() {
        return Bundle.CTL_DeleteIconsAction();
    }

    @Override
    protected void performAction(Node[] activatedNodes) {
        if (activatedNodes == null || activatedNodes.length == 0) {
            return;
        }

        String msg = "Are you sure you want to delete the selected item(s)?";
        // The dialog title is the action name. Any answer other than YES, including closing the
        // dialog, leaves the nodes untouched.
        NotifyDescriptor nd = new NotifyDescriptor.Confirmation(msg, getName());
        if (NotifyDescriptor.YES_OPTION.equals(DialogDisplayer.getDefault().notify(nd))) {
            for (Node node : activatedNodes) {
                // Each node is destroyed separately, so an IOException on one is logged and the
                // remaining nodes are still processed.
                try {
                    node.destroy();
                } catch (IOException ex) {
                    Exceptions.printStackTrace(ex);
                }
            }
        }
    }

    @Override
    protected boolean enable(Node[] activatedNodes) {
        if (activatedNodes == null || activatedNodes.length == 0) {
            return false;
        }
        for (Node node : activatedNodes) {
            if (!node.canDestroy()) {
                return false;
            }
        }
        return true;
    }

    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/customicons/resources/Delete.png";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    protected boolean asynchronous() {
        // Returning false keeps performAction on the thread that invokes the action instead of a
        // background one.
        return false;
    }
}
