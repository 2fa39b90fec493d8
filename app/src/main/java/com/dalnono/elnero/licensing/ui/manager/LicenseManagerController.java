/*
 * Opens the License Manager dialog, one at a time, and turns the user's choice into a follow-up
 * action. show returns at once if this dialog, the license wizard or product selection is already
 * showing, then reads the license mode without an online check. For a known mode it shows a
 * LicenseManagerPanel with two option buttons and reads the panel's flags and the chosen option
 * after the modal call returns; an unknown mode skips the dialog. The finally block clears the
 * flag and runs the first matching action: product selection, the wizard with a preset result, or
 * exit.
 */
package com.dalnono.elnero.licensing.ui.manager;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.LicenseWizardDisplayer;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionResult;
import com.dalnono.elnero.licensing.ui.wizard.LicenseWizard;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.LifecycleManager;
import org.openide.util.actions.SystemAction;

public class LicenseManagerController {
    /**
     * Set for the span of show and cleared in finally, so an exception in the dialog does not
     * block later calls.
     */
    private static boolean showing = false;

    public static boolean isShowing() {
        return showing;
    }

    public static void show() {
        if (showing || LicenseWizard.isShowing() || ProductSelectionAction.isShowing()) {
            return;
        }
        showing = true;

        LicenseMode licenseMode = LicenseManager.getDefault().getLicenseMode(false);
        boolean changeKey = false;
        boolean logIn = false;
        boolean logInAndActivate = false;
        boolean switchOrg = false;
        boolean changeMode = false;
        boolean exit = false;
        try {
            if (licenseMode.isUnknown()) {
                // Use edit/change path, see below
            } else {
                JButton changeOption = new JButton("Switch Elnero Plan");
                JButton closeOption = new JButton("Close");

                LicenseManagerPanel licManPanel = new LicenseManagerPanel(changeOption, closeOption);
                DialogDescriptor dialogDescriptor = new DialogDescriptor(licManPanel, "License Manager");
                dialogDescriptor.setOptions(new Object[]{changeOption, closeOption});
                // notify blocks until the dialog closes and returns the option that was pressed.
                Object resultOption = DialogDisplayer.getDefault().notify(dialogDescriptor);

                changeKey = licManPanel.isChangeKey();
                logIn = licManPanel.isLogIn();
                logInAndActivate = licManPanel.isLogInAndActivate();
                switchOrg = licManPanel.isSwitchOrg();
                changeMode = changeOption.equals(resultOption);
                // The panel relabels the close button as Exit when the license is invalid, so the
                // button text, not the result option, decides whether to quit.
                exit = closeOption.getText().equals("Exit");
            }
        } finally {
            showing = false;

            // The chain is ordered: an unknown mode always goes to product selection. After that,
            // a plan switch outranks key change, login-and-activate, plain login, organization
            // switch and exit.
            if (licenseMode.isUnknown()) {
                ((ProductSelectionAction) SystemAction.get(ProductSelectionAction.class)).actionPerformed(null);
            } else if (changeMode) {
                ((ProductSelectionAction) SystemAction.get(ProductSelectionAction.class)).actionPerformed(null);
            } else if (changeKey) {
                LicenseWizard.setProductSelectionResult(ProductSelectionResult.ACTIVATE);
                LicenseWizardDisplayer.getDefault().run();
            } else if (logInAndActivate) {
                LicenseWizard.setProductSelectionResult(ProductSelectionResult.ACTIVATE_GATEWAY_ELNERO_ID);
                LicenseWizardDisplayer.getDefault().run();
            } else if (logIn) {
                LicenseWizard.setProductSelectionResult(ProductSelectionResult.RUN_CE);
                LicenseWizardDisplayer.getDefault().run();
            } else if (switchOrg) {
                LicenseWizard.setProductSelectionResult(ProductSelectionResult.SWITCH_ORG);
                LicenseWizardDisplayer.getDefault().run();
            } else if (exit) {
                LifecycleManager.getDefault().exit();
            }
        }
    }

}
