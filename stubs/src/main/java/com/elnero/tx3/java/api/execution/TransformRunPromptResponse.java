// Stand-in for the transform server API library (v3 JSON protocol): the user's answer to a prompt: why the prompt ended and the values, by option or input id.
package com.elnero.tx3.java.api.execution;

import java.util.Map;

public class TransformRunPromptResponse {

    public enum ResponseReason {
        COMPLETED, CANCELLED, TIMED_OUT
    }

    private ResponseReason reason;
    private Map<String, ?> results;

    private TransformRunPromptResponse() {
    }

    public TransformRunPromptResponse(ResponseReason reason, Map<String, ?> results) {
        this.reason = reason;
        this.results = results;
    }

    public ResponseReason getReason() {
        return reason;
    }

    public Map<String, ?> getResults() {
        return results;
    }
}
