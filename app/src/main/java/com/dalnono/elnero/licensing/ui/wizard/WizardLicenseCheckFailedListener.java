/*
 * Responds to a failed license check by scheduling ProductSelectionAction.perform on the Swing
 * event thread, whatever thread reports the failure.
 */
package com.dalnono.elnero.licensing.ui.wizard;

import com.dalnono.elnero.licensing.LicenseCheckFailedListener;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;

import javax.swing.SwingUtilities;

public class WizardLicenseCheckFailedListener implements LicenseCheckFailedListener {
    @Override
    public void onLicenseCheckFailed() {
        SwingUtilities.invokeLater(ProductSelectionAction::perform);
    }
}
