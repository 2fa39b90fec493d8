/*
 * Menu action that checks the licence on every invocation before opening the run-machine wizard,
 * so a plan change takes effect without re-registering the action. Its name comes from the
 * @Messages key and its icon from a fixed classpath path.
 */
package com.dalnono.elnero.automation.view.startup;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.ProductRestrictionsErrorDisplayer;
import com.dalnono.elnero.licensing.ui.action.TransformsAvailableAction;

import java.awt.event.ActionEvent;

import org.openide.awt.ActionID;
import org.openide.awt.ActionReference;
import org.openide.awt.ActionReferences;
import org.openide.awt.ActionRegistration;
import org.openide.util.NbBundle.Messages;

/**
 * Registered under Menu/Machines as "Choose Machine"; opens the run-machine wizard.
 */
@ActionID(category = "Automation",
        id = "com.dalnono.elnero.automation.view.startup.RunMachineAction")
@ActionRegistration(
        displayName = "#CTL_RunMachineAction")
@ActionReferences({
    // Position 100 orders the item within the Machines menu, and separatorBefore 50 puts a
    // separator just ahead of it.
    @ActionReference(path = "Menu/Machines", position = 100, separatorBefore = 50)
})
@Messages("CTL_RunMachineAction=Choose Machine")
public final class RunMachineAction extends TransformsAvailableAction {

    public static final String ICON_RESOURCE = "com/dalnono/elnero/automation/resources/RobotPlay.png";
    private static final String MACHINES_NOT_ALLOWED = "The running of machines are not allowed on your current Elnero Plan. Please consider upgrading your Elnero Plan to enable this feature.";

    @Override
    public String getName() {
        // Resolves the key declared in @Messages, so this name matches the menu label.
        return Bundle.CTL_RunMachineAction();
    }

    @Override
    protected String iconResource() {
        // Classpath path of the icon; the image must be present or no icon is shown.
        return ICON_RESOURCE;
    }

    // Checks the plan before opening the wizard; when machines are not allowed only the
    // restriction message is shown.
    @Override
    public void actionPerformed(ActionEvent e) {
        if (!LicenseFeatures.isTransformRunAllowed()) {
            // The user-facing text is the fixed MACHINES_NOT_ALLOWED message, and the wizard stays
            // closed.
            ProductRestrictionsErrorDisplayer.getDefault().show(MACHINES_NOT_ALLOWED);
        } else {
            RunActions.showWizard();
        }
    }
}
