package com.dalnono.elnero.serializers.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.ArrayList;
import java.util.List;

/**
 * JSON form of a link: its id, the ids of its source and target entities, and its properties.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class Link {
    /**
     * Unknown keys are ignored, so link JSON that carries extra fields still reads.
     */
    private String id;
    private String fromId;
    private String toId;
    /**
     * Starts empty, so a link read without properties still has a list.
     */
    private List<Property> properties = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getFromId() {
        return fromId;
    }

    public void setFromId(String fromId) {
        this.fromId = fromId;
    }

    public String getToId() {
        return toId;
    }

    public void setToId(String toId) {
        this.toId = toId;
    }

    public List<Property> getProperties() {
        return properties;
    }

    public void setProperties(List<Property> properties) {
        this.properties = properties;
    }
}
