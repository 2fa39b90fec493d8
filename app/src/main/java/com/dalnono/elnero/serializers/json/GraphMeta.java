package com.dalnono.elnero.serializers.json;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * Graph metadata as stored in the cloud; only the lock is read.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GraphMeta {
    /**
     * Null when the stored metadata has no lock. All other keys are dropped on reading.
     */
    private GraphLock lock;

    public GraphLock getLock() {
        return lock;
    }

    public void setLock(GraphLock lock) {
        this.lock = lock;
    }
}
