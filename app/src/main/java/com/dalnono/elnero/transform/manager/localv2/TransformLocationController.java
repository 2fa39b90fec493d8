/*
 * A wizard step that builds a TransformLocationControl, checks that its command is not blank, and
 * moves values between the control and the WizardDescriptor. readSettings fills the control's
 * working and browse directories from the "WorkingDirectory" and "DefaultDirectory" properties.
 * storeSettings writes the command, the parameters and both directories back. Because both methods
 * use the same two directory keys, the values a step stores are the ones a later readSettings call
 * gets.
 */
package com.dalnono.elnero.transform.manager.localv2;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

class TransformLocationController extends ValidatingController<TransformLocationControl> {

    @Override
    protected TransformLocationControl createComponent() {
        TransformLocationControl c = new TransformLocationControl();
        // Connects the control's changes to the listener that ValidatingController provides, so
        // edits reach the base class.
        c.addChangeListener(changeListener());
        return c;
    }
    
    @Override
    protected String getFirstError(TransformLocationControl component) {
        // trim makes a command of only spaces, such as "  ", count as missing; returning null
        // means the step has no error.
        if(component.getCommand().trim().isEmpty())
            return "Command line is required";
        return null;
    }
    
    @Override
    protected void readSettings(WizardDescriptor descriptor) {
        // The casts expect a String or null in each property; any other type throws
        // ClassCastException.
        String dir = (String)descriptor.getProperty("WorkingDirectory");
        String browseDir = (String)descriptor.getProperty("DefaultDirectory");
        component().setWorkingDirectory(dir);
        component().setDefaultBrowseDir(browseDir);
    }

    @Override
    protected void storeSettings(WizardDescriptor descriptor) {
        descriptor.putProperty("Command", component().getCommand());
        descriptor.putProperty("Parameters", component().getParameters());
        descriptor.putProperty("WorkingDirectory", component().getWorkingDirectory());
        String newBrowseDir = component().getDefaultBrowseDir();
        descriptor.putProperty("DefaultDirectory", newBrowseDir);
    }
    
}
