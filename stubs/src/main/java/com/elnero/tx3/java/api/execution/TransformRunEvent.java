// Stand-in for the transform server API library (v3 JSON protocol): one event of a run; its data says what it is.
package com.elnero.tx3.java.api.execution;

public class TransformRunEvent {
    private long index;
    private TransformRunEventData data;

    public long getIndex() {
        return index;
    }

    public TransformRunEventData getData() {
        return data;
    }
}
