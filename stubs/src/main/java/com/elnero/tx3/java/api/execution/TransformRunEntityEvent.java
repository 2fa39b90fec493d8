// Stand-in for the transform server API library (v3 JSON protocol): an entity added, updated or deleted by a run.
package com.elnero.tx3.java.api.execution;

public class TransformRunEntityEvent extends TransformRunEventData {
    private Entity entity;

    public Entity getEntity() {
        return entity;
    }
}
