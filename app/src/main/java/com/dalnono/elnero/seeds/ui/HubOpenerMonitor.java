package com.dalnono.elnero.seeds.ui;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;

import javax.swing.SwingUtilities;

import org.openide.util.actions.SystemAction;

/**
 * Opens the hub when a license change turns LicenseFeatures.isShowHubAllowedNow() from false to true.
 */
public class HubOpenerMonitor {
    private static boolean _showHubAllowed;
    
    /**
     * Captures the starting state so that only a later false-to-true change opens the hub, not an
     * existing allowance.
     */
    public static void init() {
        _showHubAllowed = LicenseFeatures.isShowHubAllowedNow();
        // Open the hub when showing it becomes allowed after a license change
        LicenseManager.getInstance().addChangeListener(l -> SwingUtilities.invokeLater(() -> {
            boolean showHubAllowed = LicenseFeatures.isShowHubAllowedNow();
            if(showHubAllowed && !_showHubAllowed) {
                HubSeedManagerAction action = (HubSeedManagerAction) SystemAction.get(HubSeedManagerAction.class);
                action.actionPerformed(null);
            }
            _showHubAllowed = showHubAllowed;
        }));
    }
}
