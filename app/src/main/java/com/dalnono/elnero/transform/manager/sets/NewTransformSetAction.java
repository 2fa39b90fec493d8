/*
 * Creates a new custom transform set through the form dialog that editing also uses. editMode is
 * FALSE, so the name field is editable and checked against the repository. instance() returns the
 * shared action object, which TransformSetManagerTopComponent puts on its toolbar. On Finish a
 * TransformSet is built from the dialog's setName and setDescription properties, marked custom,
 * and stored unless the repository already holds that name.
 */
package com.dalnono.elnero.transform.manager.sets;

import com.dalnono.elnero.transform.descriptor.TransformSet;
import com.dalnono.elnero.transform.descriptor.TransformSetRepository;
import com.dalnono.elnero.util.ui.dialog.EditDialogDescriptor;

import java.awt.Component;
import java.text.MessageFormat;

import javax.swing.AbstractButton;
import javax.swing.Action;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;
import org.openide.WizardDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * Action for creating a new transform set.
 */
class NewTransformSetAction extends CallableSystemAction {
    public static Action instance() {
        // Passing true makes SystemAction create the shared instance if none exists yet.
        return (Action) SystemAction.findObject(NewTransformSetAction.class, true);
    }

    public void performAction() {
        EditDialogDescriptor descriptor = new EditDialogDescriptor(new WizardDescriptor.Panel[]{new TransformSetFormController()});
        descriptor.setTitle("New Transform Set");
        descriptor.setTitleFormat(new MessageFormat("New Transform Set"));
        // FALSE puts the controller in create mode, so the name field stays enabled and duplicate
        // names are rejected while typing.
        descriptor.putProperty("editMode", Boolean.FALSE);
        descriptor.putProperty("setRepository", TransformSetRepository.getDefault());

        if(DialogDisplayer.getDefault().notify(descriptor) == EditDialogDescriptor.FINISH_OPTION) {
            TransformSet set = new TransformSet((String)descriptor.getProperty("setName"));
            set.setDescription((String)descriptor.getProperty("setDescription"));
            set.setCustom(true);

            // The name is checked again at Finish even though the form already checked it. If the
            // name is taken by then, an error dialog is shown and nothing is stored, so an
            // existing set is never overwritten.
            if(!TransformSetRepository.getDefault().contains(set.getName())) {
                TransformSetRepository.getDefault().put(set);
            } else {
                NotifyDescriptor nd = new NotifyDescriptor.Message("The set could not be created because a set with the name '" + set.getName() + "' already exists", NotifyDescriptor.ERROR_MESSAGE);
                DialogDisplayer.getDefault().notify(nd);
            }
        }
    }

    public String getName() {
        return "New Set...";
    }

    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    protected String iconResource() {
        return "com/dalnono/elnero/transform/manager/sets/AddTransformSet.png";
    }

    @Override
    public Component getToolbarPresenter() {
        Component c = super.getToolbarPresenter();
        if(c instanceof AbstractButton) {
            ((AbstractButton)c).setText(getName());
        }
        return c;
    }

    protected boolean asynchronous() {
        return false;
    }
}
