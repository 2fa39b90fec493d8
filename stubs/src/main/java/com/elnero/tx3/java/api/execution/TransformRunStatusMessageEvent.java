// Stand-in for the transform server API library (v3 JSON protocol): a status message of a run.
package com.elnero.tx3.java.api.execution;

public class TransformRunStatusMessageEvent extends TransformRunEventData {
    private StatusMessage statusMessage;

    public StatusMessage getStatusMessage() {
        return statusMessage;
    }
}
