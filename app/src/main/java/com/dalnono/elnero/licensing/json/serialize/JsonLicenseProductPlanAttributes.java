/*
 * Models the limits and switches of a product plan, read from JSON by Jackson into immutable
 * fields. Four properties may be absent: type, pasteLimit, entitiesOnGraphLimit and
 * selectedEntitiesToRun. When one of those three numeric limits is absent, its getter reads it as
 * Integer.MAX_VALUE, so a caller comparing a count against that limit meets no bound. The other
 * getters return the stored value unchanged. Equality and hashing use the raw stored fields and
 * leave out type.
 */
package com.dalnono.elnero.licensing.json.serialize;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;
import java.util.Objects;

/**
 * License Product Plan Attributes
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLicenseProductPlanAttributes {

    // Type
    private final String type;
    // Paste Limit
    private final Integer pasteLimit;
    // Transform Slider Values
    private final List<Integer> transformSliderValues;
    // Default Slider Index
    private final Integer defaultSliderIndex;
    // Transform Slider Enabled
    private final Boolean transformSliderEnabled;
    // Entities On Graph Limit
    private final Integer entitiesOnGraphLimit;
    // Selected Entities To Run
    private final Integer selectedEntitiesToRun;
    // Transform Run Allowed
    private final Boolean transformRunAllowed;
    // Local Transform Allowed
    private final Boolean localTransformAllowed;
    // Allowed Seed URLs
    private final List<String> allowedSeedUrls;
    // Allow Internal Hub Items
    private final Boolean allowInternalHubItem;
    // Allow Collaboration
    private final Boolean allowCollaboration;
    // Allow Commercial
    private final Boolean allowCommercial;
    // Title Bar Color
    private final String titleBarColor;

    /**
     * Four properties are optional and arrive as null when missing. The other ten are required, so
     * a plan that lacks, for example, titleBarColor or allowedSeedUrls fails to deserialize.
     */
    @JsonCreator(mode = JsonCreator.Mode.PROPERTIES)
    public JsonLicenseProductPlanAttributes(
            @JsonProperty(value = "type", required = false)
            String type,
            @JsonProperty(value = "pasteLimit", required = false)
            Integer pasteLimit,
            @JsonProperty(value = "transformSliderValues", required = true)
            List<Integer> transformSliderValues,
            @JsonProperty(value = "defaultSliderIndex", required = true)
            Integer defaultSliderIndex,
            @JsonProperty(value = "transformSliderEnabled", required = true)
            Boolean transformSliderEnabled,
            @JsonProperty(value = "entitiesOnGraphLimit", required = false)
            Integer entitiesOnGraphLimit,
            @JsonProperty(value = "selectedEntitiesToRun", required = false)
            Integer selectedEntitiesToRun,
            @JsonProperty(value = "transformRunAllowed", required = true)
            Boolean transformRunAllowed,
            @JsonProperty(value = "localTransformAllowed", required = true)
            Boolean localTransformAllowed,
            @JsonProperty(value = "allowedSeedUrls", required = true)
            List<String> allowedSeedUrls,
            @JsonProperty(value = "allowInternalHubItem", required = true)
            Boolean allowInternalHubItem,
            @JsonProperty(value = "allowCollaboration", required = true)
            Boolean allowCollaboration,
            @JsonProperty(value = "allowCommercial", required = true)
            Boolean allowCommercial,
            @JsonProperty(value = "titleBarColor", required = true)
            String titleBarColor
    ) {
        this.type = type;
        this.pasteLimit = pasteLimit;
        // The list is stored by reference with no copy, so a later change to the list that was
        // passed in shows through getTransformSliderValues; allowedSeedUrls is assigned the same
        // way below.
        this.transformSliderValues = transformSliderValues;
        this.defaultSliderIndex = defaultSliderIndex;
        this.transformSliderEnabled = transformSliderEnabled;
        this.entitiesOnGraphLimit = entitiesOnGraphLimit;
        this.selectedEntitiesToRun = selectedEntitiesToRun;
        this.transformRunAllowed = transformRunAllowed;
        this.localTransformAllowed = localTransformAllowed;
        this.allowedSeedUrls = allowedSeedUrls;
        this.allowInternalHubItem = allowInternalHubItem;
        this.allowCollaboration = allowCollaboration;
        this.allowCommercial = allowCommercial;
        this.titleBarColor = titleBarColor;
    }

    public String getType() {
        return type;
    }

    public Integer getPasteLimit() {
        // A missing pasteLimit is treated as no limit: null becomes Integer.MAX_VALUE, so a check
        // like count <= getPasteLimit() holds for any int count. A stored 0 is returned as 0 and
        // is not replaced.
        return pasteLimit != null ? pasteLimit : Integer.MAX_VALUE;
    }

    public List<Integer> getTransformSliderValues() {
        return transformSliderValues;
    }

    public Integer getDefaultSliderIndex() {
        return defaultSliderIndex;
    }

    public Boolean getTransformSliderEnabled() {
        return transformSliderEnabled;
    }

    public Integer getEntitiesOnGraphLimit() {
        // Uses the same fallback as getPasteLimit: when the property is absent from the JSON, this
        // reads as Integer.MAX_VALUE.
        return entitiesOnGraphLimit != null ? entitiesOnGraphLimit : Integer.MAX_VALUE;
    }

    public Integer getSelectedEntitiesToRun() {
        // Also falls back to Integer.MAX_VALUE when the property was absent, so this getter never
        // returns null even though the field may hold null.
        return selectedEntitiesToRun != null ? selectedEntitiesToRun : Integer.MAX_VALUE;
    }

    public Boolean getTransformRunAllowed() {
        return transformRunAllowed;
    }

    public Boolean getLocalTransformAllowed() {
        return localTransformAllowed;
    }

    public List<String> getAllowedSeedUrls() {
        // Returns the stored list itself, so callers get the same instance the constructor
        // received, and any change they make alters this object's state.
        return allowedSeedUrls;
    }

    public Boolean getAllowInternalHubItem() {
        return allowInternalHubItem;
    }

    public Boolean getAllowCollaboration() {
        return allowCollaboration;
    }

    public Boolean getAllowCommercial() {
        return allowCommercial;
    }

    public String getTitleBarColor() {
        return titleBarColor;
    }

    @Override
    public int hashCode() {
        // Starts at 5 and folds in thirteen fields with the multiplier 43. Type is left out,
        // matching equals, so two attribute sets that differ only in type hash alike and compare
        // equal.
        int hash = 5;
        // Hashes the raw field rather than getPasteLimit(). A null limit therefore adds 0, while
        // an explicit Integer.MAX_VALUE adds its own hash, even though both read the same through
        // the getter.
        hash = 43 * hash + Objects.hashCode(this.pasteLimit);
        hash = 43 * hash + Objects.hashCode(this.transformSliderValues);
        hash = 43 * hash + Objects.hashCode(this.defaultSliderIndex);
        hash = 43 * hash + Objects.hashCode(this.transformSliderEnabled);
        hash = 43 * hash + Objects.hashCode(this.entitiesOnGraphLimit);
        hash = 43 * hash + Objects.hashCode(this.selectedEntitiesToRun);
        hash = 43 * hash + Objects.hashCode(this.transformRunAllowed);
        hash = 43 * hash + Objects.hashCode(this.localTransformAllowed);
        hash = 43 * hash + Objects.hashCode(this.allowedSeedUrls);
        hash = 43 * hash + Objects.hashCode(this.allowInternalHubItem);
        hash = 43 * hash + Objects.hashCode(this.allowCollaboration);
        hash = 43 * hash + Objects.hashCode(this.allowCommercial);
        hash = 43 * hash + Objects.hashCode(this.titleBarColor);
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
        final JsonLicenseProductPlanAttributes other = (JsonLicenseProductPlanAttributes) obj;
        // titleBarColor is checked first; the order of the checks only decides which mismatch ends
        // the comparison early and never changes the result.
        if (!Objects.equals(this.titleBarColor, other.titleBarColor)) {
            return false;
        }
        // Compares the raw fields rather than the getter values, so a null pasteLimit and a
        // pasteLimit of 2147483647 are unequal here, although getPasteLimit() returns 2147483647
        // for both.
        if (!Objects.equals(this.pasteLimit, other.pasteLimit)) {
            return false;
        }
        // List equality goes element by element in order, so [1, 5, 10] and [10, 5, 1] count as
        // different slider settings here.
        if (!Objects.equals(this.transformSliderValues, other.transformSliderValues)) {
            return false;
        }
        if (!Objects.equals(this.defaultSliderIndex, other.defaultSliderIndex)) {
            return false;
        }
        if (!Objects.equals(this.transformSliderEnabled, other.transformSliderEnabled)) {
            return false;
        }
        if (!Objects.equals(this.entitiesOnGraphLimit, other.entitiesOnGraphLimit)) {
            return false;
        }
        if (!Objects.equals(this.selectedEntitiesToRun, other.selectedEntitiesToRun)) {
            return false;
        }
        if (!Objects.equals(this.transformRunAllowed, other.transformRunAllowed)) {
            return false;
        }
        if (!Objects.equals(this.localTransformAllowed, other.localTransformAllowed)) {
            return false;
        }
        if (!Objects.equals(this.allowedSeedUrls, other.allowedSeedUrls)) {
            return false;
        }
        if (!Objects.equals(this.allowInternalHubItem, other.allowInternalHubItem)) {
            return false;
        }
        if (!Objects.equals(this.allowCollaboration, other.allowCollaboration)) {
            return false;
        }
        return Objects.equals(this.allowCommercial, other.allowCommercial);
    }
}
