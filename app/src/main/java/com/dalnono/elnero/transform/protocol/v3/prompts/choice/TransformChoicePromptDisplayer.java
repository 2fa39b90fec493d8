/*
 * Shows one choice prompt as a modal dialog and turns the user's action into a
 * TransformRunPromptResponse.
 */
package com.dalnono.elnero.transform.protocol.v3.prompts.choice;

import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptContext;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.controls.PromptControl;

import org.openide.DialogDisplayer;

public class TransformChoicePromptDisplayer {

    public TransformRunPromptResponse showChoicePrompt(
            TransformRunChoicePromptEvent prompt,
            TransformPromptContext promptContext
    ) {
        final PromptControl promptControl = PromptControlFactory.build(promptContext.getTransformDisplayName(), prompt);
        // notify blocks until the modal dialog closes and returns the pressed option, or
        // CLOSED_OPTION when the window is dismissed; handleResponse maps that value to a
        // response.
        Object result = DialogDisplayer.getDefault().notify(promptControl.getDialogDescriptor());
        return promptControl.handleResponse(result);
    }

}
