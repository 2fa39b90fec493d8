// Stand-in for the transform server API library (v3 JSON protocol): the answer to a run request or a results poll.
package com.elnero.tx3.java.api.execution;

public class TransformRunResponse {
    private TransformRunResult result;
    private TransformRunStatus status;

    public TransformRunResult getResult() {
        return result;
    }

    public TransformRunStatus getStatus() {
        return status;
    }
}
