// Stand-in for the transform server API library (v3 JSON protocol): a choice prompt shown as radio buttons, one option preselected.
package com.elnero.tx3.java.api.execution;

public class RadioChoicePromptControl extends ChoicePromptControl {
    private String defaultOptionId;

    public String getDefaultOptionId() {
        return defaultOptionId;
    }
}
