// Stand-in for the transform server API library (v3 JSON protocol): a message for the user in an answer's status.
package com.elnero.tx3.java.api.execution;

public class UiMessage {

    public enum Type {
        DEBUG, INFO, WARNING, ERROR
    }

    private Type type;
    private String text;

    public Type getType() {
        return type;
    }

    public String getText() {
        return text;
    }
}
