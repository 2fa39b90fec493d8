/*
 * Shows one choice prompt and hands the user's response to the callback together with the same
 * context. A new displayer is made per call, and the callback runs only after the modal dialog
 * returns.
 */
package com.dalnono.elnero.transform.protocol.v3;

import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptCallback;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptContext;

public class TransformChoicePromptProcessor {
    public void handleTransformPrompt(TransformRunChoicePromptEvent prompt, TransformPromptContext context, TransformPromptCallback promptCallback) {
        final TransformChoicePromptDisplayer displayer = new TransformChoicePromptDisplayer();
        final TransformRunPromptResponse response = displayer.showChoicePrompt(prompt, context);
        promptCallback.promptSelected(response, context);
    }
}
