// Stand-in for the transform server API library (v3 JSON protocol): one typed value a run asks the user for.
package com.elnero.tx3.java.api.execution;

public class InputPrompt {
    private String id;
    private String displayName;
    /** The client's type name, e.g. string, int, date. */
    private String type;
    private Object defaultValue;

    public String getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getType() {
        return type;
    }

    public Object getDefaultValue() {
        return defaultValue;
    }
}
