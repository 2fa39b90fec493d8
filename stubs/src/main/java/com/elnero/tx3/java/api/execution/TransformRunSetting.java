// Stand-in for the transform server API library (v3 JSON protocol): the value of one transform setting in a run request.
package com.elnero.tx3.java.api.execution;

public class TransformRunSetting {
    private String name;
    private Object value;

    private TransformRunSetting() {
    }

    public TransformRunSetting(String name, Object value) {
        this.name = name;
        this.value = value;
    }

    public String getName() {
        return name;
    }

    public Object getValue() {
        return value;
    }
}
