package com.dalnono.elnero.seeds.api.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * One item of the JSON hub. The lists are expected in every item (LicenseModeHubProvider reads
 * them without null checks).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonHubItem {
    private String id;
    private String name;
    private String display;
    private String description;
    private String details;
    /**
     * Primitive, so a missing sort reads as 0.
     */
    private int sort;
    /**
     * Primitive, so a missing preInstall reads as false.
     */
    private boolean preInstall;
    private String restrictedInformation;
    /**
     * Kept as the raw string; no date parsing happens here.
     */
    private String updatedAt;
    private List<String> grantedSeedUrls;
    private List<JsonHubUrl> urls;
    private List<String> tagIds;
    private List<String> badgeIds;
    private List<JsonHubInput> inputs;
    /**
     * Null when the item has no provider object.
     */
    private Provider provider;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDisplay() {
        return display;
    }

    public String getDescription() {
        return description;
    }

    public String getDetails() {
        return details;
    }

    public int getSort() {
        return sort;
    }

    public boolean getPreInstall() {
        return preInstall;
    }

    public String getRestrictedInformation() {
        return restrictedInformation;
    }

    public String getUpdatedAt() {
        return updatedAt;
    }

    public List<String> getGrantedSeedUrls() {
        return grantedSeedUrls;
    }

    public List<JsonHubUrl> getUrls() {
        return urls;
    }

    public List<String> getTagIds() {
        return tagIds;
    }

    public List<String> getBadgeIds() {
        return badgeIds;
    }

    public List<JsonHubInput> getInputs() {
        return inputs;
    }

    public Provider getProvider() {
        return provider;
    }

    /**
     * Static, so Jackson can create it without an enclosing JsonHubItem.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Provider {
        private String name;
        private String website;
        private String email;
        private String phone;

        public String getName() {
            return name;
        }

        public String getWebsite() {
            return website;
        }

        public String getEmail() {
            return email;
        }

        public String getPhone() {
            return phone;
        }
    }
}
