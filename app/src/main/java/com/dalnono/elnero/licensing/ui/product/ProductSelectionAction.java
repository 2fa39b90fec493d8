/*
 * Shows the product selection dialog and turns the choice into a license wizard run, or confirms
 * an exit when the dialog is dismissed while a selection is still required. Every entry is gated
 * by mayShow, which combines the static showing flag with the open states of the license wizard,
 * the license manager and the error displayer. perform runs the shared SystemAction instance.
 */
package com.dalnono.elnero.licensing.ui.product;

import com.dalnono.elnero.licensing.LicenseErrorDisplayer;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.LicenseWizardDisplayer;
import com.dalnono.elnero.licensing.ui.manager.LicenseManagerController;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;

import java.awt.event.ActionEvent;

import org.openide.DialogDisplayer;
import org.openide.LifecycleManager;
import org.openide.NotifyDescriptor;
import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

/**
 * <p>
 * This is called when we need to ask the user what they want to do first.
 * </p>
 */
public class ProductSelectionAction extends SystemAction {

    private static boolean showing = false;

    public static void perform() {
        ((ProductSelectionAction) SystemAction.get(ProductSelectionAction.class)).actionPerformed(null);
    }

    public static boolean isShowing() {
        return showing;
    }

    public static boolean mayShow() {
        return !showing && !LicenseWizard.isShowing() && !LicenseManagerController.isShowing() && !LicenseErrorDisplayer.getDefault().isShowing();
    }

    @Override
    public String getName() {
        return "Product Selection";
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }

    @Override
    public void actionPerformed(ActionEvent ev) {

        if (!mayShow()) {
            return;
        }

        boolean done;

        do {
            done = true;
            try {
                showing = true;

                ProductSelectionResult action = ProductSelectionPanel.showDialog();

                // A null result means the dialog gave no choice. It matters only while the mode
                // still requires product selection; otherwise the loop ends.
                if (action == null) {
                    LicenseManager licMan = LicenseManager.getDefault();
                    LicenseMode licenseMode = licMan.getLicenseMode(false);
                    if (licenseMode.requiresProductSelection()) {
                        NotifyDescriptor d = new NotifyDescriptor.Confirmation("Are you sure you want to exit Elnero?");
                        d.setTitle("Exit");
                        d.setOptions(new Object[]{"Exit", "Cancel"});
                        if ("Exit".equals(DialogDisplayer.getDefault().notify(d))) {
                            LifecycleManager.getDefault().exit();
                        }
                        else {
                            // Cancelling the exit loops back and shows the selection dialog again.
                            done = false;
                        }
                    }
                }
                else {
                    LicenseWizard.setProductSelectionResult(action);
                    // Cleared before the wizard runs, so while it runs isShowing reports false and
                    // mayShow depends only on the other dialogs.
                    showing = false;
                    LicenseWizardDisplayer.getDefault().run();
                }
            }
            finally {
                // Resets the flag whenever an iteration ends, including when the dialog or the
                // wizard throws.
                showing = false;
            }
        }
        while (!done);
    }

}
