/*
 * Describes a product plan as an identifier, a display name, a pricing plan string and a nested
 * attributes object, all of them required when Jackson reads it. The attributes object is
 * deserialized by its own creator, so a plan is only built once its attributes pass their own
 * required checks. Equality and hashing pass down into the attributes' equals and hashCode.
 */
package com.dalnono.elnero.licensing.json.serialize;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Objects;

/**
 * License Product Plan
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLicenseProductPlan {

    // Text Id
    private final String textId;
    // Display Name
    private final String displayName;
    // Pricing Plan
    private final String pricingPlan;
    // Attributes
    private final JsonLicenseProductPlanAttributes attributes;

    /**
     * Every property is required, so a JSON object that lacks attributes or any of the three
     * strings makes the whole read fail instead of producing a plan with null parts.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public JsonLicenseProductPlan(
            @JsonProperty(value = "textId", required = true)
            String textId,
            @JsonProperty(value = "displayName", required = true)
            String displayName,
            @JsonProperty(value = "pricingPlan", required = true)
            String pricingPlan,
            @JsonProperty(value = "attributes", required = true)
            JsonLicenseProductPlanAttributes attributes
    ) {
        this.textId = textId;
        this.displayName = displayName;
        this.pricingPlan = pricingPlan;
        this.attributes = attributes;
    }

    public String getTextId() {
        return textId;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPricingPlan() {
        return pricingPlan;
    }

    public JsonLicenseProductPlanAttributes getAttributes() {
        return attributes;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // Starts at 7 and folds in each field as 59 times the running hash plus that field's hash.
        // Null fields add 0, and the nested attributes hash leaves out their type field.
        hash = 59 * hash + Objects.hashCode(this.textId);
        hash = 59 * hash + Objects.hashCode(this.displayName);
        hash = 59 * hash + Objects.hashCode(this.pricingPlan);
        hash = 59 * hash + Objects.hashCode(this.attributes);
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
        final JsonLicenseProductPlan other = (JsonLicenseProductPlan) obj;
        if (!Objects.equals(this.textId, other.textId)) {
            return false;
        }
        if (!Objects.equals(this.displayName, other.displayName)) {
            return false;
        }
        if (!Objects.equals(this.pricingPlan, other.pricingPlan)) {
            return false;
        }
        // This last comparison hands off to the attributes' equals, which also skips type, so two
        // plans whose attributes differ only in type are equal.
        return Objects.equals(this.attributes, other.attributes);
    }
}
