// Stand-in for the transform server API library (v3 JSON protocol): a choice prompt shown as a dropdown list, one option preselected.
package com.elnero.tx3.java.api.execution;

public class DropdownChoicePromptControl extends ChoicePromptControl {
    private String defaultOptionId;

    public String getDefaultOptionId() {
        return defaultOptionId;
    }
}
