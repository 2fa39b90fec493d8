package com.dalnono.elnero.licensing.json.serialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * License Product
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLicenseProduct {

    // Text Id
    private String textId;
    // Display Name
    private String displayName;

    public String getTextId() {
        return textId;
    }

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Equality and hash cover both text id and display name, null-safe; a field added later must
     * go into both methods.
     */
    @Override
    public int hashCode() {
        return Objects.hash(textId, displayName);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so a subclass instance never compares equal.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final JsonLicenseProduct other = (JsonLicenseProduct) obj;
        return Objects.equals(textId, other.textId) && Objects.equals(displayName, other.displayName);
    }
}
