/*
 * Passes each choice prompt and each typed-input prompt to its own processor, not directly but as
 * a task put on the UIRunQueue instance. The processor shows the prompt and reports the answer
 * through promptCallback.
 */
package com.dalnono.elnero.transform.protocol.v3;

import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunInputPromptEvent;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptCallback;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptContext;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptHandler;
import com.dalnono.elnero.transform.protocol.v3.prompts.choice.TransformChoicePromptProcessor;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

/**
 * Default prompt processor which ensures prompts are always
 * sent to the UI thread.
 */
public class DefaultTransformPromptHandler implements TransformPromptHandler {

    /**
     * One processor of each kind is made per handler and reused for every prompt this handler
     * receives.
     */
    private final TransformChoicePromptProcessor choiceProcessor = new TransformChoicePromptProcessor();
    private final TransformInputPromptProcessor typedProcessor = new TransformInputPromptProcessor();

    @Override
    public void process(TransformRunChoicePromptEvent prompt, TransformPromptContext context, TransformPromptCallback promptCallback) {
        // process returns nothing, so the caller gets the user's answer only when the queued task
        // calls promptCallback.
        UIRunQueue.instance().queue(0, () -> choiceProcessor.handleTransformPrompt(prompt, context, promptCallback));
    }

    @Override
    public void process(TransformRunInputPromptEvent prompt, TransformPromptContext context, TransformPromptCallback promptCallback) {
        UIRunQueue.instance().queue(0, () -> typedProcessor.handleTransformPrompt(prompt, context, promptCallback));
    }
}
