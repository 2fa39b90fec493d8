/*
 * Plain bean for a graph lock record that holds the graph id, the owner and the lock time, all as
 * strings.
 */
package com.dalnono.elnero.serializers.json;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * When this object is written, Jackson omits fields that are null or empty strings, so an unset
 * owner or time is left out of the JSON rather than written as null.
 */
@JsonInclude(JsonInclude.Include.NON_EMPTY)
public class GraphLock {
    private String graphId;
    private String owner;
    private String lockedAt;

    public GraphLock() {
    }

    public GraphLock(String graphId, String owner, String lockedAt) {
        this.graphId = graphId;
        this.owner = owner;
        this.lockedAt = lockedAt;
    }

    public String getGraphId() {
        return graphId;
    }

    public String getOwner() {
        return owner;
    }

    public String getLockedAt() {
        return lockedAt;
    }

    public void setGraphId(String graphId) {
        this.graphId = graphId;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public void setLockedAt(String lockedAt) {
        this.lockedAt = lockedAt;
    }
}
