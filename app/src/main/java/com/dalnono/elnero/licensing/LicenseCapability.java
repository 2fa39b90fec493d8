package com.dalnono.elnero.licensing;

/**
 * What a licence grants: the product and plan, until when, and the API key pair the licence server sent with it.
 */
public class LicenseCapability {

    /**
     * All fields are final and set once, so an instance never changes.
     */
    private final String product;
    private final String licenseName;
    private final long validTo;
    private final String apiKey;
    private final String apiSecret;

    /**
     * Takes the values as given, null included; nothing is checked.
     */
    public LicenseCapability(String product, String licenseName, long validTo, String apiKey, String apiSecret) {
        this.product = product;
        this.licenseName = licenseName;
        this.validTo = validTo;
        this.apiKey = apiKey;
        this.apiSecret = apiSecret;
    }

    public String getProduct() {
        return product;
    }

    public String getLicenseName() {
        return licenseName;
    }

    public long getValidTo() {
        return validTo;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }
}
