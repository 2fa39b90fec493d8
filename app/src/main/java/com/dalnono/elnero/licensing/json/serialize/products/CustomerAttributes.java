/*
 * Holds the list of CustomServer entries that Jackson reads from JSON, skipping unknown properties
 * and turning a JSON null list into an empty one; equality and hash code depend only on that list.
 */
package com.dalnono.elnero.licensing.json.serialize.products;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonSetter;
import com.fasterxml.jackson.annotation.Nulls;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CustomerAttributes {
    /**
     * A JSON null for configs becomes an empty list, and the initializer covers a missing
     * property; setConfigs can still store null, which hashCode and equals accept.
     */
    @JsonSetter(nulls = Nulls.AS_EMPTY)
    private List<CustomServer> configs = new ArrayList<>();

    public CustomerAttributes() {
    }

    public List<CustomServer> getConfigs() {
        return configs;
    }

    public void setConfigs(List<CustomServer> configs) {
        this.configs = configs;
    }

    @Override
    public int hashCode() {
        int hash = 3;
        // Example: with configs null, Objects.hashCode gives 0, so the result is 79 * 3 + 0 = 237.
        hash = 79 * hash + Objects.hashCode(this.configs);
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
        // Comparing exact classes means a subclass instance is never equal to a
        // CustomerAttributes.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final CustomerAttributes other = (CustomerAttributes) obj;
        return Objects.equals(this.configs, other.configs);
    }
}
