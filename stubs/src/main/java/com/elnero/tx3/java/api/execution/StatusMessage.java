// Stand-in for the transform server API library (v3 JSON protocol): a run's info, warning or error message, with its progress or code.
package com.elnero.tx3.java.api.execution;

public class StatusMessage {

    public enum Type {
        INFO, WARNING, ERROR
    }

    private Type type;
    private String text;
    private int progress;
    private int code;
    private String state;

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public int getProgress() {
        return progress;
    }

    public int getCode() {
        return code;
    }

    public String getState() {
        return state;
    }
}
