/*
 * Deletes one transform set after the user confirms. The action is enabled only when exactly one
 * node is selected and its lookup holds a TransformSet that is not read-only. performAction checks
 * the count and the read-only flag again, asks an OK/Cancel question and, on OK, removes the set
 * by name from the default repository.
 */
package com.dalnono.elnero.transform.manager.sets;

import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;

import java.awt.Component;

import javax.swing.AbstractButton;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

public class DeleteTransformSetAction extends NodeAction {
    protected void performAction(Node[] nodes) {
        if(nodes.length == 1) {
            TransformSet set = nodes[0].getLookup().lookup(TransformSet.class);
            if(!set.isReadOnly()) {
                NotifyDescriptor nd = new NotifyDescriptor.Confirmation("Are you sure you want to delete the set '" + set.getName() + "'?", "Delete " + set.getName(), NotifyDescriptor.OK_CANCEL_OPTION);
                // Any answer other than OK, including closing the dialog, leaves the repository
                // unchanged.
                if(DialogDisplayer.getDefault().notify(nd) == NotifyDescriptor.OK_OPTION) {
                    TransformSetRepository.getDefault().remove(set.getName());
                }
            }
        }
    }

    protected boolean enable(Node[] nodes) {
        if(nodes.length == 1) {
            TransformSet set = nodes[0].getLookup().lookup(TransformSet.class);
            return set != null && !set.isReadOnly();
        }
        return false;
    }

    public String getName() {
        return "Delete...";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected String iconResource() {
        return "com/dalnono/elnero/transform/manager/sets/DeleteTransformSet.png";
    }

    @Override
    public Component getToolbarPresenter() {
        Component c = super.getToolbarPresenter();
        // Only a button presenter gets the name as its text, so the toolbar shows "Delete..."
        // beside the icon. Any other component is returned unchanged.
        if(c instanceof AbstractButton) {
            ((AbstractButton)c).setText(getName());
        }
        return c;
    }

    /**
     * Returning false makes performAction run synchronously, not asynchronously.
     */
    protected boolean asynchronous() {
        return false;
    }
}
