/*
 * Turns a parsed license XML stub into a CommercialLicense. The comma-separated machine ID and API
 * key strings are split, and each capability is paired with the subscription plan at the same
 * index. Times in the XML are seconds, possibly fractional, and become milliseconds.
 */
package com.dalnono.elnero.licensing.serialize;

import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.CommercialLicense;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

class LicenseStubMapper {

    public CommercialLicense toLicense(String hash, LicenseXml licenseStub) throws IOException {
        return new CommercialLicense(
                hash,
                licenseStub.getNonce(),
                licenseStub.getFirstName(),
                licenseStub.getLastName(),
                licenseStub.getEmailAddress(),
                licenseStub.getLicenseKey(),
                parseMachineIds(licenseStub.getMachineIds()),
                parseApiKeys(licenseStub.getApiKey()),
                parseCapabilities(licenseStub.getCapabilities(), licenseStub.getSubscriptionPlans())
        );
    }

    /**
     * Parse machine IDs from the license.
     *
     * @param machineIDs the raw comma separated machine IDs string
     * @return A list of machine IDs parsed from the machineIDs string
     * @throws IOException
     */
    private List<String> parseMachineIds(String machineIDs) throws IOException {
        // split drops trailing empty strings, and tokens are not trimmed. Example: "" gives [""]
        // and ",A" gives ["", "A"], and both throw; "A, B" keeps " B" with its leading space.
        String[] tokens = machineIDs.split(",");
        if (tokens.length == 0 || tokens[0].trim().isEmpty()) {
            throw new IOException("License does not contain a machine ID.");
        }
        return Arrays.asList(tokens);
    }

    /**
     * Each item has the form key@url, and the map is keyed by url, so a repeated url keeps the
     * last key. Example: "k1@u1,k2@u2" gives {u1=k1, u2=k2}. A lone "," splits to nothing and
     * throws "does not contain", while "k1" throws "not a valid API key reference".
     */
    private Map<String, String> parseApiKeys(String apiKeys) throws IOException {
        Map<String, String> apiKeyMap = new HashMap<>();
        String[] keysAndUrls = apiKeys.split(",");
        if (keysAndUrls.length == 0) {
            throw new IOException("License does not contain an API key.");
        }
        for (String keyAndUrl : keysAndUrls) {
            String[] tokens = keyAndUrl.split("@");
            if (tokens.length != 2) {
                throw new IOException(apiKeys + " is not a valid API key reference.");
            }
            String key = tokens[0];
            String url = tokens[1];
            apiKeyMap.put(url, key);
        }
        return apiKeyMap;
    }

    /**
     * Plans beyond the number of capabilities are ignored, and capabilities without a plan get "".
     */
    private List<Capability> parseCapabilities(List<CapabilityXml> capabilityStubs, List<SubscriptionPlanStub> subscriptionPlans) {
        List<Capability> capabilities = new ArrayList<>();
        for (int i = 0; i < capabilityStubs.size(); i++) {
            String subscriptionPlan = "";
            if(i < subscriptionPlans.size()){
                subscriptionPlan = subscriptionPlans.get(i).getValue();
            }
            CapabilityXml capabilityStub = capabilityStubs.get(i);
            Capability capability = toCapability(capabilityStub, subscriptionPlan.trim());
            capabilities.add(capability);
        }
        return capabilities;
    }

    private Capability toCapability(CapabilityXml stub, String subscriptionPlan) {
        // A non-numeric value throws an unchecked NumberFormatException, which is not turned into
        // an IOException.
        int value = Integer.parseInt(stub.getValue());
        String displayName = stub.getDisplayName();
        long fromMillis = secondsToMillis(stub.getValidFrom());
        long toMillis = secondsToMillis(stub.getValidTo());
        long graceMillis = secondsToMillis(stub.getGrace());
        return new Capability(value, displayName, fromMillis, toMillis, graceMillis, subscriptionPlan);
    }

    /**
     * Example: "1.5" becomes 1500. The cast truncates toward zero, so "0.0009" becomes 0.
     */
    private long secondsToMillis(String floatSeconds) throws NumberFormatException{
        return (long) (Double.parseDouble(floatSeconds) * 1000);
    }
}
