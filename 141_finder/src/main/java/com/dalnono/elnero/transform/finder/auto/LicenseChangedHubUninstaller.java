package com.dalnono.elnero.transform.finder.auto;

import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.json.ElneroIdProductRestrictions;
import com.dalnono.elnero.licensing.mode.A;
import com.dalnono.elnero.transform.finder.SeedDiscoveryManager;

public class LicenseChangedHubUninstaller {
    public static void init() {
        LicenseManager.A().A(ignored -> licenseChanged());
    }

    private static void licenseChanged() {
        LicenseManager licMan = LicenseManager.A();
        // Both branches depend on the license mode read at the moment the change fires.
        A licMode = licMan.A(false);
        if (licMode.D()) {
            // The first branch removes only public seeds; the second removes all of them.
            SeedDiscoveryManager.getDefault().uninstallPublicOnly();
        } else if (licMode.F()
                || (licMode.U() && !ElneroIdProductRestrictions.showHubAllowed(licMode))) {
            SeedDiscoveryManager.getDefault().uninstallAll();
        }
    }
}
