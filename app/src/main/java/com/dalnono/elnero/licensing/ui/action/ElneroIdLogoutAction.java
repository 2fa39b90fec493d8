package com.dalnono.elnero.licensing.ui.action;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.free.FreeApiKeys;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.licensing.serialize.ActivationManager;
import com.dalnono.elnero.util.NormalException;

import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.openide.util.RequestProcessor;

/**
 * Logs the user out of Elnero ID: the Elnero ID activation and the stored API key pair of the
 * login are removed, the stored session is ended and the licensing listeners are told, so the
 * desktop leaves the Elnero ID mode. The work runs on the given processor; afterwards, on the event thread, the given close
 * button (if any) is pressed and the callback (if any) is told.
 */
public final class ElneroIdLogoutAction {

    private static final ElneroIdLogoutAction INSTANCE = new ElneroIdLogoutAction();

    private ElneroIdLogoutAction() {
    }

    public static ElneroIdLogoutAction getInstance() {
        return INSTANCE;
    }

    /**
     * Returns at once; the work runs on requestProcessor. A null owner centres the error dialog on
     * the screen.
     */
    public void logout(RequestProcessor requestProcessor, final Window owner, final JButton closeButton, final ElneroIDLogoutCallback callback) {
        requestProcessor.post(() -> {
            try {
                LicenseManager licMan = LicenseManager.getDefault();
                // Captured before the reset; this same mode object is set again once the flags are
                // cleared.
                LicenseMode previousMode = licMan.getLicenseMode(false);

                ActivationManager.getInstance().reset();
                FreeApiKeys.setApiKey(null);
                FreeApiKeys.setApiSecret(null);
                // 0 clears the stored expiry along with the key and secret.
                FreeApiKeys.setValidTo(0L);

                licMan.setActivated(false);
                licMan.setGatewayElneroId(false);
                licMan.setOfflineActivation(false);
                licMan.setLicenseMode(previousMode);
            } catch (Exception ex) {
                NormalException.logStackTrace(ex);
                SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(owner,
                        "Logging out of Elnero ID failed: " + ex.getMessage(), "Elnero ID", JOptionPane.WARNING_MESSAGE));
            } finally {
                SwingUtilities.invokeLater(() -> {
                    if (closeButton != null) {
                        closeButton.doClick();
                    }
                    if (callback != null) {
                        callback.finished();
                    }
                });
            }
        });
    }
}
