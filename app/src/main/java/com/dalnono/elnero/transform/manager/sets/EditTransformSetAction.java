/*
 * Lets the user change the description of one writable transform set. It fills an
 * EditDialogDescriptor with the set's name and description, editMode TRUE and the repository.
 * These use the property keys that TransformSetFormController reads, so the form shows the name
 * field disabled and skips the duplicate-name check. On Finish only the description is copied
 * back, and the set is stored in the default repository again.
 */
package com.dalnono.elnero.transform.manager.sets;

import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.AbstractButton;

import org.openide.DialogDisplayer;
import org.openide.WizardDescriptor;
import org.openide.nodes.Node;
import org.openide.util.HelpCtx;
import org.openide.util.actions.NodeAction;

/**
 * Action for editing the description of a transform set.
 */
public class EditTransformSetAction extends NodeAction {
    protected void performAction(Node[] nodes) {
        if(nodes.length == 1) {
            TransformSet set = nodes[0].getLookup().lookup(TransformSet.class);
            if(!set.isReadOnly()) {
                EditDialogDescriptor descriptor = new EditDialogDescriptor(new WizardDescriptor.Panel[]{new TransformSetFormController()});
                descriptor.setTitleFormat(new MessageFormat("Edit Transform Set"));
                // This must be the Boolean.TRUE constant, because the controller compares it with
                // == and would otherwise treat the dialog as creating a new set.
                descriptor.putProperty("editMode", Boolean.TRUE);
                descriptor.putProperty("setRepository", TransformSetRepository.getDefault());
                descriptor.putProperty("setName", set.getName());
                descriptor.putProperty("setDescription", set.getDescription());

                if(DialogDisplayer.getDefault().notify(descriptor) == EditDialogDescriptor.FINISH_OPTION) {
                    // The setName property is never read back, so this dialog cannot rename a set.
                    set.setDescription((String)descriptor.getProperty("setDescription"));
                    // put stores the same set object again under its unchanged name.
                    TransformSetRepository.getDefault().put(set);
                }
            }
        }
    }

    protected boolean enable(Node[] nodes) {
        if (nodes.length == 1) {
            TransformSet set = nodes[0].getLookup().lookup(TransformSet.class);
            return set != null && !set.isReadOnly();
        }
        return false;
    }

    public String getName() {
        return "Edit...";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected String iconResource() {
        return "com/dalnono/elnero/transform/manager/sets/EditTransformSet.png";
    }

    @Override
    public Component getToolbarPresenter() {
        Component c = super.getToolbarPresenter();
        if(c instanceof AbstractButton) {
            ((AbstractButton)c).setText(getName());
        }
        return c;
    }
}
