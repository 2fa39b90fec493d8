// Stand-in for the transform server API library (v3 JSON protocol): a choice prompt shown as check boxes, some preselected.
package com.elnero.tx3.java.api.execution;

import java.util.List;

public class CheckboxChoicePromptControl extends ChoicePromptControl {
    private List<String> defaultOptionIds;

    public List<String> getDefaultOptionIds() {
        return defaultOptionIds;
    }
}
