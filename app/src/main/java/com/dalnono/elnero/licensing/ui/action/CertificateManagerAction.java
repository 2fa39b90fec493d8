package com.dalnono.elnero.licensing.ui.action;

import com.dalnono.elnero.certificates.ui.manager.CertificateManager;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.util.actions.SystemAction;

/**
 * Opens the certificate manager from the licensing dialogs (activation type and browser login
 * options), where a certificate may be needed to reach the licensing pages.
 */
public final class CertificateManagerAction extends CallableSystemAction {

    /**
     * SystemAction.get returns the one shared instance; don't construct this action directly.
     */
    public static CertificateManagerAction getInstance() {
        return SystemAction.get(CertificateManagerAction.class);
    }

    @Override
    public void performAction() {
        CertificateManager.getDefault().open();
    }

    @Override
    public String getName() {
        return "Certificate Manager";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * False: performAction runs on the event thread instead of a background thread, where the
     * manager window is opened.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
}
