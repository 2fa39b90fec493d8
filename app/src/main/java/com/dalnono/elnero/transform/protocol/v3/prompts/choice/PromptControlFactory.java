/*
 * Chooses which PromptControl subclass renders a choice prompt, based on the control type the
 * prompt carries. A missing control or missing type falls back to buttons, each listed type maps
 * to its own subclass, and any other type throws.
 */
package com.dalnono.elnero.transform.protocol.v3.prompts.choice;

import com.elnero.tx3.java.api.execution.ChoicePromptControl;
import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls.ButtonPromptControl;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls.CheckboxPromptControl;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls.DropdownPromptControl;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls.PromptControl;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls.RadioPromptControl;

import java.util.logging.Logger;

public class PromptControlFactory {

    private static final Logger LOG = Logger.getLogger(PromptControlFactory.class.getName());

    public static PromptControl build(
            String transforName,
            TransformRunChoicePromptEvent prompt
    ) {
        ChoicePromptControl control = prompt.getControl();
        // This check has to run before the switch: switching on a null enum throws
        // NullPointerException, and the dropdown, checkbox and radio controls cast getControl()
        // without a null check.
        if (control == null || control.getControlType() == null) {
            LOG.fine("Prompt choice control or control type not set, defaulting to button prompt control.");
            return new ButtonPromptControl(transforName, prompt);
        }
        switch (control.getControlType()) {
            case DROPDOWN: {
                return new DropdownPromptControl(transforName, prompt);
            }
            case CHECKBOX: {
                return new CheckboxPromptControl(transforName, prompt);
            }
            case RADIO: {
                return new RadioPromptControl(transforName, prompt);
            }
            case BUTTON: {
                return new ButtonPromptControl(transforName, prompt);
            }
            // Reached by any control type not matched above; the RuntimeException propagates out
            // of build to the caller, so no dialog is shown.
            default:
                throw new RuntimeException(String.format(
                        "Prompt choice control %s is not supported.", control.getControlType().name()));
        }
    }
}
