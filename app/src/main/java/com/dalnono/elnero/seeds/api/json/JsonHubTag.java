package com.dalnono.elnero.seeds.api.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Unknown JSON fields are ignored; hub items refer to a tag by its id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHubTag {
    private String id;
    private String tagType;
    private String value;

    public String getId() {
        return id;
    }

    public String getTagType() {
        return tagType;
    }

    public String getValue() {
        return value;
    }
}
