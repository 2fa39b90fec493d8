package com.dalnono.elnero.seeds.api.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * The hub items answer of the JSON hub (LicenseModeHubProvider).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHubResponse {
    /**
     * The annotation lets Jackson bind this private field, since geHubItems does not name a
     * property.
     */
    @JsonProperty("hubItems")
    private List<JsonHubItem> hubItems;

    public List<JsonHubItem> geHubItems() {
        return hubItems;
    }
}
