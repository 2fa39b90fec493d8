// Stand-in for the transform server API library (v3 JSON protocol): one option of a choice prompt.
package com.elnero.tx3.java.api.execution;

public class ChoicePrompt {
    private String id;
    private String displayName;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }
}
