/*
 * Activates a license key against the license REST service and writes the returned blob to the
 * license file. Any EULA in the response is stored and then shown. The license is reloaded from
 * disk, and the success or failure is recorded in the startup history. describeLicense builds a
 * short text summary for that record, and activateWithElneroId wraps an Elnero ID activation
 * response in an Optional.
 */
package com.dalnono.elnero.licensing.mode;

import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.CommercialLicense;
import com.dalnono.elnero.licensing.EulaDisplayer;
import com.dalnono.elnero.licensing.json.rest.JsonLicenseRestRequests;
import com.dalnono.elnero.licensing.json.serialize.JsonLicenseResponse;
import com.dalnono.elnero.licensing.rest.LicenseRestClient;
import com.dalnono.elnero.licensing.serialize.EulaStorage;
import com.dalnono.elnero.licensing.serialize.LicenseBlob;
import com.dalnono.elnero.licensing.serialize.LicenseBlobAndEula;
import com.dalnono.elnero.licensing.serialize.LicenseLoader;
import com.dalnono.elnero.util.StartupHistoryStore;
import com.dalnono.elnero.util.StringUtilities;

import java.util.Map;
import java.util.Optional;

import javax.swing.SwingUtilities;

public class LicenseActivator {
    /**
     * The license file is written before loadLicense(false) is called, so the loader reads the
     * blob that was just activated; any failure is recorded and rethrown unchanged.
     */
    public static Optional<CommercialLicense> activateLicenseKey(String licenseKey) throws Exception {
        try {
            LicenseBlobAndEula blobAndEula = LicenseRestClient.activateLicense(licenseKey);
            LicenseBlob licenseBlob = blobAndEula.getBlob();
            LicenseLoader.writeLicenseFile(licenseBlob);
            blobAndEula.getEula().ifPresent(eula -> {
                EulaStorage.saveEula(eula);
                // The EULA is saved first, and its display is queued on the Swing event thread
                // because activation can run on another thread.
                SwingUtilities.invokeLater(() -> EulaDisplayer.getDefault().show(eula));
            });
            Optional<CommercialLicense> license = LicenseLoader.loadLicense(false);
            // Success is recorded even when loadLicense returns empty, in which case the
            // description reads "license == null".
            StartupHistoryStore.getDefault().recordLicenseKeyEvent(true, describeLicense(license.orElse(null)));
            return license;
        } catch (Exception ex) {
            StartupHistoryStore.getDefault().recordLicenseKeyFailure(StartupHistoryStore.isCommsIssue(ex), ex.getClass().getName() + " - " + ex.getMessage());
            throw ex;
        }
    }

    public static String describeLicense(CommercialLicense license) {
        if (null == license) {
            return "license == null";
        }
        try {
            String licenseApi = null;
            Map<String, String> apiKeys = license.getApiKeys();
            if (null != apiKeys && !apiKeys.isEmpty()) {
                // Takes whichever entry the map's iterator yields first, so with several keys the
                // chosen one follows the map's iteration order.
                Map.Entry<String, String> entry = apiKeys.entrySet().iterator().next();
                licenseApi = entry.getValue();
                int subLength = 13;
                // Values shorter than 13 characters are kept whole; a 20-character value keeps its
                // last 13 characters, indices 7 to 19.
                if (!StringUtilities.isNullOrEmpty(licenseApi) && licenseApi.length() >= subLength) {
                    licenseApi = licenseApi.substring(licenseApi.length() - subLength);
                }
            }
            Capability capability = license.getCapabilityAt(System.currentTimeMillis()).getCapability();
            return "License API substring: " + licenseApi
                    + "; Valid From: " + capability.getFromMillis()
                    + "; Valid To: " + capability.getToMillis()
                    + "; Plan: " + capability.getDisplayName() + ", " + capability.getSubscriptionPlan();
        } catch (Exception ex) {
            // Any failure while building the summary gives fixed text, so recording an activation
            // never fails because of the summary.
            return "License summary: Exception";
        }
    }

    public static Optional<JsonLicenseResponse> activateWithElneroId() throws Exception {
        JsonLicenseResponse licenseResponse = JsonLicenseRestRequests.activateWithElneroID();
        // Optional.of throws if the request returns null, so an empty Optional is never returned
        // here.
        return Optional.of(licenseResponse);
    }
}
