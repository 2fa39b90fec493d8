package com.dalnono.elnero.seeds.api.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * A link of a hub item; its type says what it is (IMAGE_ICON, IMAGE_PREVIEW, HELP_MACHINE,
 * HELP_TRANSFORM, PRICING, REGISTRATION).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHubUrl {
    /**
     * Kept as a string, so a type outside the listed ones still reads without error.
     */
    private String urlType;
    private String url;

    public String getUrlType() {
        return urlType;
    }

    public String getUrl() {
        return url;
    }
}
