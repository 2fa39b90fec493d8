// Stand-in for the transform server API library (v3 JSON protocol): a run asking the user for typed values.
package com.elnero.tx3.java.api.execution;

import java.util.ArrayList;
import java.util.List;

public class TransformRunInputPromptEvent extends TransformRunEventData {
    private String message;
    private List<InputPrompt> inputs = new ArrayList<>();
    /** Seconds before the values are sent as they stand; null for none. */
    private Integer timeout;

    public String getMessage() {
        return message;
    }

    public List<InputPrompt> getInputs() {
        return inputs;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
