/*
 * Action that starts creating a new machine. It checks the license first: when
 * LicenseFeatures.isTransformRunAllowed() refuses, it shows an upgrade message through
 * ProductRestrictionsErrorDisplayer. Otherwise it hands the work to MachineActions.newMachine. Its
 * name comes from the resource bundle, and its icon is the fixed resource below.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.ProductRestrictionsErrorDisplayer;
import com.dalnono.elnero.licensing.ui.action.TransformsAvailableAction;

import java.awt.event.ActionEvent;

import javax.swing.Action;

import org.openide.util.NbBundle;

public final class NewMachineAction extends TransformsAvailableAction {

    /**
     * Classpath resource path of the icon, which iconResource returns.
     */
    public static final String ICON_RESOURCE = "com/dalnono/elnero/automation/resources/RobotAdd.png";
    
    private static final String MACHINES_NOT_ALLOWED = "Machines are not allowed on your current Elnero Plan. Please consider upgrading your Elnero Plan to enable this feature.";
    
    public NewMachineAction() {
        // The tooltip reuses the bundle name.
        putValue(Action.SHORT_DESCRIPTION, getName());
    }

    @Override
    public String getName() {
        // NbBundle looks this key up in the Bundle of this class's package.
        return NbBundle.getMessage(NewMachineAction.class, "CTL_NewMachineAction");
    }
    
    @Override
    public void actionPerformed(ActionEvent ae) {
        // When LicenseFeatures.isTransformRunAllowed() returns false, the message is shown and no machine is created.
        if(!LicenseFeatures.isTransformRunAllowed()) {
            ProductRestrictionsErrorDisplayer.getDefault().show(MACHINES_NOT_ALLOWED);    
        } else {
            MachineActions.newMachine();
        }
    }

    @Override
    protected String iconResource() {
        return ICON_RESOURCE;
    }
    
}
