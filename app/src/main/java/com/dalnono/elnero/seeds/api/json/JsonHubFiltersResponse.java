package com.dalnono.elnero.seeds.api.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The filters answer of the JSON hub: the tags and badges that hub items refer to by id.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHubFiltersResponse {
    /**
     * Either list is null when the answer has no such field.
     */
    private List<JsonHubTag> tags;
    private List<JsonHubBadge> badges;

    public List<JsonHubTag> getTags() {
        return tags;
    }

    public List<JsonHubBadge> getBadges() {
        return badges;
    }
}
