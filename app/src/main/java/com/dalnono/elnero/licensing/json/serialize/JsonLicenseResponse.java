/*
 * Holds the license reply read from JSON: activation and client identifiers, a validity window in
 * unix seconds, the product and plan, user and organization details, two flags and two product
 * lists. It also carries an API key pair, which Jackson writes straight into fields after
 * construction. Validity questions go through getCapabilityValidity, which on first use builds a
 * Capability from the product and plan display names and the millisecond window, caches it in a
 * field, and asks it to judge a given time against this response; isValid and isGatewayElneroId
 * both go through it. getCapability instead builds a fresh LicenseCapability on each call.
 * Equality and hashing cover the deserialized fields but leave out the cached capability and the
 * key pair.
 */
package com.dalnono.elnero.licensing.json.serialize;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;
import com.dalnono.elnero.licensing.CapabilityValidity;
import com.dalnono.elnero.licensing.Capability;
import com.dalnono.elnero.licensing.LicenseCapability;
import com.dalnono.elnero.licensing.json.serialize.products.Product;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * License Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLicenseResponse {

    // Activation Id
    private final String activationId;
    // Client Fingerprint
    private final String clientFingerprint;
    // Valid from (unix timestamp)
    private final Long validFrom;
    // Valid to (unix timestamp)
    private final Long validTo;
    // Product
    private final JsonLicenseProduct product;
    // Product Plan info
    private final JsonLicenseProductPlan productPlan;
    // Username
    private final String username;
    // First Name
    private final String firstName;
    // Last Name
    private final String lastName;
    // Email
    private final String email;
    // Organization
    private final JsonLicenseOrganization organization;
    // In Beta
    private final boolean inBeta;
    // Allow Cloud Graphs
    private final boolean allowCloudGraphs;
    /**
     * The constructor assignment replaces this initial empty list, so the field ends up holding
     * whatever Jackson passed for the creator property.
     */
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    private List<Product> availableProducts = new ArrayList<>();
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    private List<Product> assignedProducts = new ArrayList<>();
    /**
     * Null until the first call to getCapabilityValidity, then reused for every later call; it is
     * left out of equals and hashCode.
     */
    private Capability capability;
    // API key pair sent with the licence
    @JsonProperty("apiKey")
    private String apiKey;
    /**
     * Like apiKey, this is filled from its JSON property after construction rather than through
     * the creator, and it takes no part in equality or hashing.
     */
    @JsonProperty("apiSecret")
    private String apiSecret;

    /**
     * Six properties are required and the rest may be absent. The two booleans are primitives and
     * cannot hold null, so when they are missing they read as false.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public JsonLicenseResponse(
            @JsonProperty(value = "activationId", required = true)
            String activationId,
            @JsonProperty(value = "clientFingerprint", required = true)
            String clientFingerprint,
            @JsonProperty(value = "validFrom", required = true)
            Long validFrom,
            @JsonProperty(value = "validTo", required = true)
            Long validTo,
            @JsonProperty(value = "product", required = true)
            JsonLicenseProduct product,
            @JsonProperty(value = "productPlan", required = true)
            JsonLicenseProductPlan productPlan,
            @JsonProperty(value = "username", required = false)
            String username,
            @JsonProperty(value = "firstName", required = false)
            String firstName,
            @JsonProperty(value = "lastName", required = false)
            String lastName,
            @JsonProperty(value = "email", required = false)
            String email,
            @JsonProperty(value = "organization", required = false)
            JsonLicenseOrganization organization,
            @JsonProperty(value = "inBeta", required = false)
            boolean inBeta,
            @JsonProperty(value = "allowCloudGraphs", required = false)
            boolean allowCloudGraphs,
            @JsonProperty(value = "availableProducts", required = false)
            List<Product> availableProducts,
            @JsonProperty(value = "assignedProducts", required = false)
            List<Product> assignedProducts
    ) {
        this.activationId = activationId;
        this.clientFingerprint = clientFingerprint;
        this.validFrom = validFrom;
        this.validTo = validTo;
        this.product = product;
        this.productPlan = productPlan;
        this.username = username;
        this.firstName = firstName;
        this.lastName = lastName;
        this.email = email;
        this.organization = organization;
        this.inBeta = inBeta;
        this.allowCloudGraphs = allowCloudGraphs;
        this.availableProducts = availableProducts;
        this.assignedProducts = assignedProducts;
    }

    public String getActivationId() {
        return activationId;
    }

    public String getClientFingerprint() {
        return clientFingerprint;
    }

    public Long getValidFrom() {
        // Converts the stored seconds to milliseconds: a validFrom of 60 returns 60000.
        return this.validFrom * 1000;
    }

    public Long getValidTo() {
        // Scales seconds to milliseconds the same way as getValidFrom; the field itself stays in
        // seconds.
        return this.validTo * 1000;
    }

    public JsonLicenseProduct getProduct() {
        return product;
    }

    public JsonLicenseProductPlan getProductPlan() {
        return productPlan;
    }

    public String getUsername() {
        return username;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public JsonLicenseOrganization getOrganization() {
        return organization;
    }

    public boolean isInBeta() {
        return inBeta;
    }

    public boolean isAllowCloudGraphs() {
        return allowCloudGraphs;
    }

    public List<Product> getAvailableProducts() {
        return availableProducts;
    }

    public List<Product> getAssignedProducts() {
        return assignedProducts;
    }

    public CapabilityValidity getCapabilityValidity(long time) {
        // The capability is built once and cached. Its arguments are the fixed value 900, the
        // product display name, the millisecond window from getValidFrom and getValidTo, 0L, and
        // the plan display name. Later calls reuse it for any time, and only the time handed to
        // getValidityWithLicense changes.
        if (capability == null) {
            capability = new Capability(900,
                    getProduct().getDisplayName(),
                    getValidFrom(),
                    getValidTo(),
                    0L,
                    getProductPlan().getDisplayName());
        }
        // Passes this response along with the time, so each call is judged against the current
        // fields while the capability object itself stays the cached one.
        return capability.getValidityWithLicense(time, this);
    }

    /**
     * What this licence grants: its product and plan, its end, and the API key pair sent with it.
     */
    public LicenseCapability getCapability() {
        // Unlike getCapabilityValidity, this creates a new object on every call and accepts a
        // missing product or plan by passing null names. validTo goes in as the stored seconds
        // rather than the milliseconds from getValidTo, and as 0 when absent.
        return new LicenseCapability(product == null ? null : product.getDisplayName(),
                productPlan == null ? null : productPlan.getDisplayName(), validTo == null ? 0L : validTo, apiKey, apiSecret);
    }

    public boolean isValid(long time) {
        // Returns true exactly when the validity computed for this time reports valid; the first
        // call also creates the cached capability.
        return getCapabilityValidity(time).isValid();
    }

    public boolean isGatewayElneroId(long time) {
        // Reads the capability held inside the validity result for the given time and returns its
        // isLegacyType answer.
        return getCapabilityValidity(time).getCapability().isLegacyType();
    }

    @Override
    public int hashCode() {
        // Hashes fourteen deserialized fields with multiplier 17 from seed 5. Username is left out
        // although equals checks it; equal objects still hash alike, because the hash uses only
        // fields that equals also compares.
        int hash = 5;
        hash = 17 * hash + Objects.hashCode(this.activationId);
        hash = 17 * hash + Objects.hashCode(this.clientFingerprint);
        hash = 17 * hash + Objects.hashCode(this.validFrom);
        hash = 17 * hash + Objects.hashCode(this.validTo);
        hash = 17 * hash + Objects.hashCode(this.product);
        hash = 17 * hash + Objects.hashCode(this.productPlan);
        hash = 17 * hash + Objects.hashCode(this.firstName);
        hash = 17 * hash + Objects.hashCode(this.lastName);
        hash = 17 * hash + Objects.hashCode(this.email);
        hash = 17 * hash + Objects.hashCode(this.organization);
        // Each boolean adds 1 or 0 to the running hash.
        hash = 17 * hash + (this.inBeta ? 1 : 0);
        hash = 17 * hash + (this.allowCloudGraphs ? 1 : 0);
        hash = 17 * hash + Objects.hashCode(this.availableProducts);
        hash = 17 * hash + Objects.hashCode(this.assignedProducts);
        return hash;
    }

    /**
     * Compares with the full equals implementation.
     */
    public boolean equalInfoAndCapabilities(JsonLicenseResponse obj) {
        // Hands off entirely to equals, so like equals it ignores apiKey, apiSecret and the cached
        // capability.
        return this.equals(obj);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        final JsonLicenseResponse other = (JsonLicenseResponse) obj;
        if (!Objects.equals(this.activationId, other.activationId)) {
            return false;
        }
        if (!Objects.equals(this.clientFingerprint, other.clientFingerprint)) {
            return false;
        }
        if (!Objects.equals(this.validFrom, other.validFrom)) {
            return false;
        }
        if (!Objects.equals(this.validTo, other.validTo)) {
            return false;
        }
        if (!Objects.equals(this.product, other.product)) {
            return false;
        }
        if (!Objects.equals(this.productPlan, other.productPlan)) {
            return false;
        }
        if (!Objects.equals(this.username, other.username)) {
            return false;
        }
        if (!Objects.equals(this.firstName, other.firstName)) {
            return false;
        }
        if (!Objects.equals(this.lastName, other.lastName)) {
            return false;
        }
        if (!Objects.equals(this.email, other.email)) {
            return false;
        }
        if (this.inBeta != other.inBeta) {
            return false;
        }
        if (this.allowCloudGraphs != other.allowCloudGraphs) {
            return false;
        }
        if (!Objects.equals(this.organization, other.organization)) {
            return false;
        }
        // The list comparison is ordered, so the same products in a different order make two
        // responses unequal.
        if (!Objects.equals(this.availableProducts, other.availableProducts)) {
            return false;
        }
        return Objects.equals(this.assignedProducts, other.assignedProducts);
    }
}
