package com.dalnono.elnero.licensing.json.serialize;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.Objects;

/**
 * License Organization
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class JsonLicenseOrganization {

    // Id
    private String id;
    // Name
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    /**
     * Equality and hash cover both id and name, either of which may be null; keep them in step
     * when a field is added.
     */
    @Override
    public int hashCode() {
        return Objects.hash(id, name);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        // getClass rather than instanceof, so an instance of a subclass never equals this class.
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final JsonLicenseOrganization other = (JsonLicenseOrganization) obj;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name);
    }
}
