package com.dalnono.elnero.transform.protocol.api.proxy.upstream;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The problem details JSON of a failed upstream token request; only its title is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
class TokenExchangeProblemDetails {

    /**
     * Stays null when the JSON has no title. Other members are ignored.
     */
    private String title;

    public String getTitle() {
        return title;
    }
}
