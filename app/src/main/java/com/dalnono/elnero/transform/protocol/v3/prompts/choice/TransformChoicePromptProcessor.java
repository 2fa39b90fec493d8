/*
 * Runs one choice prompt end to end: a fresh displayer shows the dialog, and once it closes the
 * response and the same context go to the callback.
 */
package com.dalnono.elnero.transform.protocol.v3.prompts.choice;

import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptCallback;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptContext;

public class TransformChoicePromptProcessor {

    public void handleTransformPrompt(final TransformRunChoicePromptEvent prompt, final TransformPromptContext context, TransformPromptCallback promptCallback) {
        final TransformChoicePromptDisplayer displayer = new TransformChoicePromptDisplayer();
        final TransformRunPromptResponse response = displayer.showChoicePrompt(prompt, context);
        // Runs on the same thread after showChoicePrompt returns, so the callback fires only after
        // the dialog has closed.
        promptCallback.promptSelected(response, context);
    }

}
