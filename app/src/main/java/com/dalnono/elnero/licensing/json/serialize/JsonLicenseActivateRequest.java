/*
 * Holds the three values of a license activation request as immutable strings. Jackson builds it
 * through the annotated constructor, and callers read the values back through getters. Unknown
 * JSON properties are skipped. Equality and hashing cover all three fields, so two requests with
 * the same values compare equal and hash alike.
 */
package com.dalnono.elnero.licensing.json.serialize;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * License Activate Request
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLicenseActivateRequest {

    // Type
    private final String type;
    // Exchange Id
    private final String exchangeId;
    // Public key
    private final String publicKey;

    /**
     * Jackson calls this constructor with values matched by property name. A missing exchangeId or
     * publicKey makes the read fail, while a missing type is simply left null.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public JsonLicenseActivateRequest(
            @JsonProperty(value = "type", required = false)
            String type,
            @JsonProperty(value = "exchangeId", required = true)
            String exchangeId,
            @JsonProperty(value = "publicKey", required = true)
            String publicKey
    ) {
        this.type = type;
        this.exchangeId = exchangeId;
        this.publicKey = publicKey;
    }

    public String getType() {
        return type;
    }

    public String getExchangeId() {
        return exchangeId;
    }

    public String getPublicKey() {
        return publicKey;
    }

    @Override
    public int hashCode() {
        // Each step multiplies the running value by 37 and adds the next field's hash, so the
        // order of the fields changes the result, and a null field adds 0.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.type);
        hash = 37 * hash + Objects.hashCode(this.exchangeId);
        hash = 37 * hash + Objects.hashCode(this.publicKey);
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
        final JsonLicenseActivateRequest other = (JsonLicenseActivateRequest) obj;
        if (!Objects.equals(this.type, other.type)) {
            return false;
        }
        if (!Objects.equals(this.exchangeId, other.exchangeId)) {
            return false;
        }
        return Objects.equals(this.publicKey, other.publicKey);
    }
}
