package com.dalnono.elnero.welcome.about;

import javax.swing.JDialog;

import org.openide.util.HelpCtx;
import org.openide.util.actions.CallableSystemAction;
import org.openide.windows.WindowManager;

/**
 * Shows the about box over the main window. The box closes itself with its own button, so the
 * dialog has no frame.
 */
public final class AboutBoxAction extends CallableSystemAction {

    @Override
    public void performAction() {
        AboutBoxControl about = new AboutBoxControl();
        // With no displayversion property the title ends in a trailing space.
        about.setProductTitle(System.getProperty("elnero.product-name", "Elnero Client") + " "
                + System.getProperty("elnero.displayversion", ""));
        // The registration fields show what the activation stored in the elnero.registeredto.*
        // system properties.
        String licenseKey = System.getProperty("elnero.registeredto.license-key");
        // The status depends only on whether a license key is present. The owner and the validity
        // fields may each be null.
        about.setRegistrationStatus(licenseKey != null ? "Registered" : "Not registered");
        about.setLicenseKey(licenseKey);
        about.setOwner(System.getProperty("elnero.registeredto.fullname"));
        about.setValidFrom(System.getProperty("elnero.registeredto.validfrom"));
        about.setValidUntil(System.getProperty("elnero.registeredto.validto"));

        JDialog dialog = new JDialog(WindowManager.getDefault().getMainWindow(), getName(), true);
        dialog.setUndecorated(true);
        dialog.getContentPane().add(about);
        dialog.pack();
        dialog.setLocationRelativeTo(WindowManager.getDefault().getMainWindow());
        // The dialog is modal, so this call blocks until the box closes itself. dispose then
        // releases the dialog.
        dialog.setVisible(true);
        dialog.dispose();
    }

    @Override
    public String getName() {
        return "About Elnero";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    /**
     * Returning false makes the action run in the caller's thread, so the Swing dialog is built
     * there.
     */
    @Override
    protected boolean asynchronous() {
        return false;
    }
}
