/*
 * Tells the user that a capability is not allowed and offers Upgrade to licensed users or Buy to
 * others. Either choice leads to BrowseToUrl. show passes the dialog to the Swing event queue. The
 * showDialog flag then rejects new requests while a dialog is visible.
 */
package com.dalnono.elnero.licensing.ui;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.ProductRestrictionsErrorDisplayer;
import com.dalnono.elnero.licensing.mode.LicenseMode;

import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.SwingUtilities;

import org.openide.DialogDisplayer;
import org.openide.NotifyDescriptor;

public class DefaultProductRestrictionsErrorDisplayer extends ProductRestrictionsErrorDisplayer {

    /**
     * An AtomicBoolean, because show may read it from any thread while asyncDialog writes it on
     * the event thread.
     */
    AtomicBoolean showDialog = new AtomicBoolean(false);

    private static final String PRODUCT_RESTRICTION_TITLE = "Capability Not Allowed";

    @Override
    public void show(String message) {
        // The flag is set only when the dialog opens. It blocks calls made while a dialog is
        // visible, but calls already handed to invokeLater each open their own dialog.
        if(showDialog.get()){
            return;
        }
        final String pmessage = message;
        Runnable asyncDialog = () -> { asyncDialog(PRODUCT_RESTRICTION_TITLE, pmessage); };
        SwingUtilities.invokeLater(asyncDialog);
    }
    
    private void asyncDialog(String title, String message) {
        LicenseManager licMan = LicenseManager.getInstance();
        LicenseMode licenseMode = licMan.getLicenseMode(false);

        // ElneroID users count as licensed here, so they see Upgrade even though no key is sent
        // for them.
        boolean licensed = licenseMode.hasLicense() || licenseMode.isElneroIdMode();

        NotifyDescriptor.Message nd = new NotifyDescriptor.Message(message);

        nd.setMessageType(NotifyDescriptor.INFORMATION_MESSAGE);
        nd.setTitle(title);
        // notify returns the chosen option object itself, so the result is compared with this same
        // string.
        String upgradeOption = licensed ? "Upgrade" : "Buy";
        String cancelOption = "Cancel";
        Object[] options = new Object[]{upgradeOption, cancelOption};
        nd.setOptions(options);
        
        try {
            showDialog.set(true);

            Object result = DialogDisplayer.getDefault().notify(nd);
            // Cancel or any other close gives a result other than upgradeOption, and nothing is
            // opened.
            if (upgradeOption.equals(result)) {
                // Only classic licenses send a key. ElneroID and unlicensed users browse without
                // one.
                String licenseKey = licenseMode.hasLicense() ? licMan.getLicenseKey() : null;

                // upgradePlan also starts license polling; buyPlan does not.
                if(licensed) {
                    BrowseToUrl.upgradePlan(licenseKey);
                } else {
                    BrowseToUrl.buyPlan(licenseKey);
                }
            }
        } finally {
            showDialog.set(false);
        }
    }   
    
}
