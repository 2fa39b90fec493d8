// Stand-in for the transform server API library (v3 JSON protocol): a run asking the user to choose among options.
package com.elnero.tx3.java.api.execution;

import java.util.ArrayList;
import java.util.List;

public class TransformRunChoicePromptEvent extends TransformRunEventData {
    private String message;
    private List<ChoicePrompt> options = new ArrayList<>();
    private String defaultOptionId;
    private ChoicePromptControl control;
    /** Seconds before the default option is taken; null for none. */
    private Integer timeout;

    public String getMessage() {
        return message;
    }

    public List<ChoicePrompt> getOptions() {
        return options;
    }

    public String getDefaultOptionId() {
        return defaultOptionId;
    }

    public ChoicePromptControl getControl() {
        return control;
    }

    public Integer getTimeout() {
        return timeout;
    }
}
