/*
 * Carries the three strings of a request that names an existing activation together with an
 * exchange id and a public key, and all three are required when Jackson reads it. It is immutable,
 * ignores unknown JSON properties, and compares and hashes by all three values. Its shape follows
 * the activate request, except that a mandatory activationId takes the place of the optional type.
 */
package com.dalnono.elnero.licensing.json.serialize;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * License Same Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLicenseSameRequest {

    // Activation Id
    private final String activationId;
    // Exchange Id
    private final String exchangeId;
    // Public key
    private final String publicKey;

    /**
     * A JSON object that lacks any of activationId, exchangeId or publicKey fails deserialization
     * instead of producing an instance with null parts.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public JsonLicenseSameRequest(
            @JsonProperty(value = "activationId", required = true)
            String activationId,
            @JsonProperty(value = "exchangeId", required = true)
            String exchangeId,
            @JsonProperty(value = "publicKey", required = true)
            String publicKey
    ) {
        this.activationId = activationId;
        this.exchangeId = exchangeId;
        this.publicKey = publicKey;
    }

    public String getActivationId() {
        return activationId;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Seed 7 and multiplier 47 fold in the fields in order, and null fields add 0.
        hash = 47 * hash + Objects.hashCode(this.activationId);
        hash = 47 * hash + Objects.hashCode(this.exchangeId);
        hash = 47 * hash + Objects.hashCode(this.publicKey);
        return hash;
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
        final JsonLicenseSameRequest other = (JsonLicenseSameRequest) obj;
        if (!Objects.equals(this.activationId, other.activationId)) {
            return false;
        }
        if (!Objects.equals(this.exchangeId, other.exchangeId)) {
            return false;
        }
        return Objects.equals(this.publicKey, other.publicKey);
    }
}
