// Stand-in for the transform server API library (v3 JSON protocol): a link between two entities, by their ids.
package com.elnero.tx3.java.api.execution;

import java.util.List;

public class Link {
    private String id;
    private String sourceId;
    private String targetId;
    private List<Property> properties;

    private Link() {
    }

    public Link(String id, String sourceId, String targetId, List<Property> properties) {
        this.id = id;
        this.sourceId = sourceId;
        this.targetId = targetId;
        this.properties = properties;
    }

    public String getId() {
        return id;
    }

    public String getSourceId() {
        return sourceId;
    }

    public String getTargetId() {
        return targetId;
    }

    public List<Property> getProperties() {
        return properties;
    }
}
