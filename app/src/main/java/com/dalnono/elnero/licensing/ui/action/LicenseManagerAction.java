package com.dalnono.elnero.licensing.ui.action;

import com.dalnono.elnero.licensing.ui.manager.LicenseManagerController;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;

/**
 * Opens the License Manager dialog (LicenseManagerController), e.g. from the license check icon
 * or when a hub item is not allowed in the current license mode.
 */
public final class LicenseManagerAction extends CallableSystemAction {

    @Override
    public void performAction() {
        LicenseManagerController.show();
    }

    @Override
    public String getName() {
        return "License Manager";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * False: performAction runs on the event thread, where the dialog is shown.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
}
