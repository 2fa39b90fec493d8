package com.dalnono.elnero.serializers.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON form of an entity: its id (base 36), type name and properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Entity {
    private String id;
    private String type;
    /**
     * Starts as an empty list, so properties is null only after setProperties(null).
     */
    private List<Property> properties = new ArrayList<>();

    public String getId() {
        return id;
    }

    /**
     * The id should be in base 36, but nothing here checks it.
     */
    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
