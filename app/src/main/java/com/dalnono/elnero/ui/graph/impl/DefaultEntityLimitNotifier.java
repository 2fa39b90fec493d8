/*
 * Tells the user that the graph would grow past the entity limit of their license mode and offers
 * to upgrade or buy a plan. notifyLimitExceeded only queues asyncDialog on the Swing event thread.
 * asyncDialog builds the wording from the license state, shows the dialog, and opens the matching
 * plan page when the first option is chosen. It keeps showDialog set while the dialog is open.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.ui.BrowseToUrl;
import com.dalnono.elnero.licensing.ui.product.ProductSelectionAction;
import com.dalnono.elnero.util.EntityLimitNotifier;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class DefaultEntityLimitNotifier implements EntityLimitNotifier {

    AtomicBoolean showDialog = new AtomicBoolean(false);

    @Override
    public void notifyLimitExceeded() {
        // A dialog already on screen suppresses new requests instead of queuing another one.
        if (showDialog.get()) {
            return;
        }

        Runnable asyncDialog = () -> asyncDialog();

        SwingUtilities.invokeLater(asyncDialog);
    }

    void asyncDialog() {

        LicenseManager licMan = LicenseManager.getInstance();
        LicenseMode licenseMode = licMan.getLicenseMode(false);
        // XL mode counts as licensed even without a license, which selects the upgrade wording and
        // the Upgrade button.
        boolean licensed = licenseMode.hasLicense() || licenseMode.isXlMode();

        String sentenceText = licensed ? "upgrading" : "buying";

        String msg = "The current operation will cause the graph to exceed " + LicenseFeatures.getGraphSizeLimit(licenseMode) + " entities, which is the maximum number of entities allowed in a graph on this Elnero Plan.\n\n"
                + "Please consider " + sentenceText + " your Elnero Plan to unlock more features.";

        NotifyDescriptor.Message nd = new NotifyDescriptor.Message(msg);
        nd.setMessageType(NotifyDescriptor.INFORMATION_MESSAGE);
        nd.setTitle("Graph Size Limit Reached");

        final String upgradeOption = licensed ? "Upgrade" : "Buy";
        final String cancelOption = "Cancel";
        String[] options = new String[2];
        options[0] = upgradeOption;
        options[1] = cancelOption;

        nd.setOptions(options);
        try {
            showDialog.set(true);
            Object result = DialogDisplayer.getDefault().notify(nd);
            if (upgradeOption.equals(result)) {
                // The license key is passed only when a license exists, so XL mode without one
                // sends null to upgradePlan.
                String licenseKey = licenseMode.hasLicense() ? licMan.getLicenseKey() : null;
                if (licensed) {
                    BrowseToUrl.upgradePlan(licenseKey);
                } else {
                    BrowseToUrl.buyPlan(licenseKey);
                }
                // Product selection opens after either browser call; choosing Cancel or closing
                // the dialog skips this whole block.
                ProductSelectionAction.perform();
            }
        } finally {
            showDialog.set(false);
        }
    }
}
