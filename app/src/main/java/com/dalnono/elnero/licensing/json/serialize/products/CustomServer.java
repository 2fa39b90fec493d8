package com.dalnono.elnero.licensing.json.serialize.products;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * A transform server configured for the customer.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomServer {
    private String url;

    public String getUrl() {
        return url;
    }

    /**
     * Two servers are equal when their URL strings are equal, both null included; there is no
     * normalisation, so a trailing slash makes them differ.
     */
    @Override
    public int hashCode() {
        return Objects.hashCode(url);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return Objects.equals(url, ((CustomServer) obj).url);
    }
}
