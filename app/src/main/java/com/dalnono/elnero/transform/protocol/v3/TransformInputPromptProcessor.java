/*
 * Shows one typed-input prompt and passes the response, with the same context, to the callback.
 * Each call builds a fresh displayer, so its form settings are set up anew, and the callback runs
 * only once the modal dialog closes.
 */
package com.dalnono.elnero.transform.protocol.v3;

import com.elnero.tx3.java.api.execution.TransformRunInputPromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptCallback;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptContext;

public class TransformInputPromptProcessor {
    public void handleTransformPrompt(TransformRunInputPromptEvent prompt,TransformPromptContext context,  TransformPromptCallback promptCallback) {
        final TransformInputPromptDisplayer displayer = new TransformInputPromptDisplayer();
        final TransformRunPromptResponse promptResponse = displayer.showTypedPrompt(prompt, context);
        promptCallback.promptSelected(promptResponse, context);
    }
}
