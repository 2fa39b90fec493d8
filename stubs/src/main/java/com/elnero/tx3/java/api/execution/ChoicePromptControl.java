// Stand-in for the transform server API library (v3 JSON protocol): how a choice prompt is shown, typed by its controlType.
package com.elnero.tx3.java.api.execution;

import com.fasterxml.jackson.annotation.JsonSubTypes;
import com.fasterxml.jackson.annotation.JsonTypeInfo;

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, include = JsonTypeInfo.As.EXISTING_PROPERTY, property = "controlType", visible = true)
@JsonSubTypes({
    @JsonSubTypes.Type(value = ButtonChoicePromptControl.class, name = "BUTTON"),
    @JsonSubTypes.Type(value = DropdownChoicePromptControl.class, name = "DROPDOWN"),
    @JsonSubTypes.Type(value = CheckboxChoicePromptControl.class, name = "CHECKBOX"),
    @JsonSubTypes.Type(value = RadioChoicePromptControl.class, name = "RADIO")})
public abstract class ChoicePromptControl {

    public enum ControlType {
        BUTTON, DROPDOWN, CHECKBOX, RADIO
    }

    private ControlType controlType;

    public ControlType getControlType() {
        return controlType;
    }
}
