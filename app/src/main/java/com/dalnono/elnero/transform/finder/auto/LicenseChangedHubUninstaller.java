/*
 * Reacts to each license change by uninstalling hub seeds. An unknown mode removes public seeds
 * only. Free offline mode, or ID mode without hub permission, removes all of them. Any other mode
 * leaves seeds alone.
 */
package com.dalnono.elnero.transform.finder.auto;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.transform.finder.SeedDiscoveryManager;

public class LicenseChangedHubUninstaller {
    /**
     * Each call adds another listener, so calling it more than once would run the uninstall more
     * than once per change.
     */
    public static void init() {
        LicenseManager.getInstance().addChangeListener(ignored -> licenseChanged());
    }

    private static void licenseChanged() {
        LicenseManager licMan = LicenseManager.getInstance();
        LicenseMode licMode = licMan.getLicenseMode(false);
        if (licMode.isUnknown()) {
            SeedDiscoveryManager.getDefault().uninstallPublicOnly();
        } else if (licMode.isFreeOfflineMode()
                || (licMode.isElneroIdMode() && !ElneroIdProductRestrictions.showHubAllowed(licMode))) {
            SeedDiscoveryManager.getDefault().uninstallAll();
        }
    }
}
