// Stand-in for the transform server API library (v3 JSON protocol): the HTTP-like status of an answer and the messages for the user.
package com.elnero.tx3.java.api.execution;

import java.util.ArrayList;
import java.util.List;

public class TransformRunStatus {
    private int code;
    private List<UiMessage> uiMessages = new ArrayList<>();

    public int getCode() {
        return code;
    }

    public List<UiMessage> getUiMessages() {
        return uiMessages;
    }
}
