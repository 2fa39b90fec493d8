package com.dalnono.elnero.seeds.api.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A transform input that a hub item asks for (an API key for example).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHubInput {
    private String name;
    private String displayName;
    private String type;
    /**
     * A missing boolean reads as false, so an input is required and not auth unless the hub says
     * otherwise.
     */
    private boolean auth;
    private boolean optional;

    public String getName() {
        return name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public boolean isAuth() {
        return auth;
    }

    public boolean isOptional() {
        return optional;
    }
}
