/*
 * Wraps a license blob and its signature and turns the blob into a CommercialLicense. A hash of
 * the raw blob bytes is computed, then the blob text is parsed into a LicenseXml stub, and
 * LicenseStubMapper combines the hash and the stub into the license. A one-line summary can be
 * logged on request, and failures while building that summary never affect the result.
 */
package com.dalnono.elnero.licensing.serialize;

import com.dalnono.elnero.crypto.HashGenerator;
import com.dalnono.elnero.crypto.ElneroClientCryptographer;
import com.dalnono.elnero.crypto.SignedData;
import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.CommercialLicense;
import com.dalnono.elnero.util.StringUtilities;
import com.dalnono.elnero.util.XmlSerializer;

import java.io.IOException;
import java.security.GeneralSecurityException;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Signed commercial license.
 */
public class LicenseBlob extends SignedData {
    private static final Logger logger = Logger.getLogger(LicenseBlob.class.getName());

    public LicenseBlob(byte[] blob, byte[] signature) {
        super(blob, signature);
    }

    public CommercialLicense readLicense(boolean logLicense) throws IOException, GeneralSecurityException {
        // The hash covers the exact blob bytes, before any XML parsing.
        HashGenerator hashGen = ElneroClientCryptographer.getInstance();
        // Generate hash for the blob
        byte[] blob = getBlob();
        String hashBase64 = hashGen.getHashBase64(blob);

        // Now read all the needed fields from LicenseXml objects:
        //    1. Get the blob string
        String xml = getBlobString();
        //    2. Deserialize received xml to LicenseXml(stub) object
        XmlSerializer serializer = new XmlSerializer();
        // Most LicenseXml elements are required, so a blob missing one of them fails here.
        LicenseXml licenseStub = serializer.read(LicenseXml.class, xml);
        //    3. Translate stub object to real CommercialLicense object
        LicenseStubMapper translator = new LicenseStubMapper();
        CommercialLicense license = translator.toLicense(hashBase64, licenseStub);

        // Logging happens only on request; describeLicense catches all its own exceptions.
        if (logLicense) {
            logger.log(Level.INFO, describeLicense(license));
        }

        return license;
    }

    private String describeLicense(CommercialLicense license) {
        if (license == null) {
            return "License Log: license == null";
        }

        try {
            String licenseApi = null;
            Map<?, String> licenseApiKeys = license.getApiKeys();
            if (licenseApiKeys != null && !licenseApiKeys.isEmpty()) {
                // Uses whichever entry the map iterates first, so the result depends on the map's
                // ordering.
                licenseApi = licenseApiKeys.entrySet().iterator().next().getValue();
                // Only the last 13 characters are logged; a 40-character key shows characters 27
                // through 39, and shorter keys are logged whole.
                int subLength = 13;
                if (!StringUtilities.isNullOrEmpty(licenseApi) && licenseApi.length() >= subLength) {
                    licenseApi = licenseApi.substring(licenseApi.length() - subLength);
                }
            }

            // Describes the capability that applies at the current time.
            Capability capability = license.getCapabilityAt(System.currentTimeMillis()).getCapability();

            return "License API substring: " + licenseApi
                    + "; Valid From: " + capability.getFromMillis()
                    + "; Valid To: " + capability.getToMillis()
                    + "; Plan: " + capability.getDisplayName() + ", " + capability.getSubscriptionPlan();
        } catch (Exception ex) {
            // Any failure, such as no capability at this moment, reduces the log line to this
            // marker instead of breaking readLicense.
            return "License Log: Exception";
        }
    }
}
