// Stand-in for the transform server API library (v3 JSON protocol): the data of a run event, typed by its inputType.
package com.elnero.tx3.java.api.execution;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "inputType", visible = true)
@JsonSubTypes({
    @JsonSubTypes.Type(value = TransformRunEntityEvent.class, name = "ENTITY"),
    @JsonSubTypes.Type(value = TransformRunLinkEvent.class, name = "LINK"),
    @JsonSubTypes.Type(value = TransformRunStatusMessageEvent.class, name = "STATUS_MESSAGE"),
    @JsonSubTypes.Type(value = TransformRunChoicePromptEvent.class, name = "CHOICE_PROMPT"),
    @JsonSubTypes.Type(value = TransformRunInputPromptEvent.class, name = "INPUT_PROMPT")})
public abstract class TransformRunEventData {

    public enum InputType {
        ENTITY, LINK, STATUS_MESSAGE, CHOICE_PROMPT, INPUT_PROMPT
    }

    public enum EventType {
        ADD, UPDATE, DELETE
    }

    private InputType inputType;
    private EventType eventType;

    public InputType getInputType() {
        return inputType;
    }

    public EventType getEventType() {
        return eventType;
    }
}
