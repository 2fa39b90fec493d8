/*
 * Immutable holder for three strings that Jackson can bind from JSON: a Base64 public key, a
 * Base64 private key and a signature blob. The creator maps each property by name, and unknown
 * properties are ignored when reading. Equality and hashing cover all three fields, and any of
 * them may be null.
 */
package com.dalnono.elnero.licensing.json.rest;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class ElneroIDKeyPair {
    private final String publicKeyBase64;
    private final String privateKeyBase64;
    private final String signatureBlob;

    /**
     * Every property is optional, so a field missing from the JSON arrives as null instead of
     * failing deserialization.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public ElneroIDKeyPair(
        @JsonProperty(value = "publicKeyBase64", required = false) String publicKeyBase64,
        @JsonProperty(value = "privateKeyBase64", required = false) String privateKeyBase64,
        @JsonProperty(value = "signatureBlob", required = false) String signatureBlob) {

        this.publicKeyBase64 = publicKeyBase64;
        this.privateKeyBase64 = privateKeyBase64;
        this.signatureBlob = signatureBlob;
    }

    public String getPublicKeyBase64() {
        return publicKeyBase64;
    }

    public String getPrivateKeyBase64() {
        return privateKeyBase64;
    }

    public String getSignatureBlob() {
        return signatureBlob;
    }

    @Override
    public int hashCode() {
        // Uses the usual 7/29 accumulation in field order. Objects.hashCode maps a null field to
        // 0, which keeps the hash consistent with equals, since equals compares the same three
        // fields with Objects.equals.
        int hash = 7;
        hash = 29 * hash + Objects.hashCode(this.publicKeyBase64);
        hash = 29 * hash + Objects.hashCode(this.privateKeyBase64);
        hash = 29 * hash + Objects.hashCode(this.signatureBlob);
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
        // Exact class match, so a subclass instance never equals a ElneroIDKeyPair.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ElneroIDKeyPair other = (ElneroIDKeyPair) obj;
        if (!Objects.equals(this.publicKeyBase64, other.publicKeyBase64)) {
            return false;
        }
        if (!Objects.equals(this.privateKeyBase64, other.privateKeyBase64)) {
            return false;
        }
        return Objects.equals(this.signatureBlob, other.signatureBlob);
    }
}
