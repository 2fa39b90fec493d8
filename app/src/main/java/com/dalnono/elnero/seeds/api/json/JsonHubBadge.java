package com.dalnono.elnero.seeds.api.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored and missing ones stay null.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHubBadge {
    private String id;
    private String bgColor;
    private String fgColor;
    private String location;
    private String value;

    public String getId() {
        return id;
    }

    public String getBgColor() {
        return bgColor;
    }

    public String getFgColor() {
        return fgColor;
    }

    public String getLocation() {
        return location;
    }

    public String getValue() {
        return value;
    }
}
