/*
 * Builds the entry map that describes a license mode to the server. It holds the standard entries
 * with that mode's API key, the mode name, and a capability code and name chosen by the kind of
 * mode. createDefaultEntries applies this to the license manager's current mode.
 */
package com.dalnono.elnero.licensing.rest;

import com.dalnono.elnero.licensing.ApiKeyProvider;
import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.LicenseManager;
import com.dalnono.elnero.licensing.mode.LicenseMode;
import com.dalnono.elnero.rest.StandardRestEntries;

import java.util.Map;

public class LicenseRestEntries {

    public static Map<String, String> createDefaultEntries(){
        LicenseMode licenseMode = LicenseManager.getInstance().getLicenseMode(false);
        return createEntries(licenseMode);
    }

    /**
     * The branch order decides the result: hasLicense is tested before the ID mode. Unknown modes
     * get no capability entries at all. Example: a mode with no license that is not ID mode sends
     * Capability=200 when online-capable and 100 otherwise, and sends no CapabilityName.
     */
    public static Map<String, String> createEntries(LicenseMode licenseMode) {
        String apiKey = ApiKeyProvider.get(licenseMode).orElse(null);
        Map<String, String> entries = StandardRestEntries.get(apiKey, licenseMode.isFreeOfflineMode());
        entries.put(LicenseRequestConstants.LICENSE_MODE, licenseMode.getModeName());
        if (!licenseMode.isUnknown()) {
            if (licenseMode.hasLicense()) {
                Capability capability = licenseMode.getCapabilityValidity().getCapability();
                String capabilityValue = Integer.toString(capability.getTypeCode());
                entries.put(LicenseRequestConstants.CAPABILITY, capabilityValue);
                entries.put(LicenseRequestConstants.CAPABILITY_NAME, capability.getDisplayName());
            } else if (licenseMode.isElneroIdMode()) {
                Capability capability = licenseMode.getElneroIdCapabilityValidity().getCapability();
                Integer.toString(capability.getTypeCode());
                entries.put(LicenseRequestConstants.CAPABILITY, Integer.toString(200));
                entries.put(LicenseRequestConstants.CAPABILITY_NAME, capability.getSubscriptionPlan());
            } else {
                if (licenseMode.isOnlineCapable()) {
                    entries.put(LicenseRequestConstants.CAPABILITY, Integer.toString(200));
                } else {
                    entries.put(LicenseRequestConstants.CAPABILITY, Integer.toString(100));
                }
            }
        }
        return entries;
    }
}
