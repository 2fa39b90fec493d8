/*
 * Carries an error reply made of two strings, a message and a displayMessage, and Jackson needs
 * both to be present to build it, while it ignores any extra properties. Instances are immutable
 * and compare by both strings.
 */
package com.dalnono.elnero.licensing.json.serialize;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * License Error Response
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLicenseErrorResponse {

    // Message
    private final String message;
    // Display message
    private final String displayMessage;

    /**
     * Both properties are required, so JSON that lacks either one fails to deserialize instead of
     * yielding a half-filled response.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public JsonLicenseErrorResponse(
            @JsonProperty(value = "message", required = true)
            String message,
            @JsonProperty(value = "displayMessage", required = true)
            String displayMessage
    ) {
        this.message = message;
        this.displayMessage = displayMessage;
    }

    public String getMessage() {
        return message;
    }

    public String getDisplayMessage() {
        return displayMessage;
    }

    @Override
    public int hashCode() {
        // Starts from 7 and combines the two hashes as 97 times the running value plus the next
        // hash, which keeps it consistent with equals, since equals compares the same two fields.
        int hash = 7;
        hash = 97 * hash + Objects.hashCode(this.message);
        hash = 97 * hash + Objects.hashCode(this.displayMessage);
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
        final JsonLicenseErrorResponse other = (JsonLicenseErrorResponse) obj;
        if (!Objects.equals(this.message, other.message)) {
            return false;
        }
        return Objects.equals(this.displayMessage, other.displayMessage);
    }

}
