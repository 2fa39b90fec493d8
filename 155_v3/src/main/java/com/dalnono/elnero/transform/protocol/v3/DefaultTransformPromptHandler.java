/*
 * Receives the two kinds of transform run prompt, a choice among options and typed input, and
 * passes each to its matching processor through UIRunQueue, so the dialog work starts from that
 * queue rather than inside process. The processor then shows the dialog and reports the answer
 * through the callback.
 */
package com.dalnono.elnero.transform.protocol.v3;

import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunInputPromptEvent;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptCallback;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptContext;
import com.dalnono.elnero.transform.protocol.v3.api.prompts.TransformPromptHandler;
import com.dalnono.elnero.util.ui.dialog.UIRunQueue;

public class DefaultTransformPromptHandler implements TransformPromptHandler {
    /**
     * One processor per prompt kind is held for the handler's life, and each processor creates a
     * new displayer per call.
     */
    private final TransformChoicePromptProcessor choiceProcessor = new TransformChoicePromptProcessor();
    private final TransformInputPromptProcessor typedProcessor = new TransformInputPromptProcessor();

    @Override
    public void process(TransformRunChoicePromptEvent prompt, TransformPromptContext context, TransformPromptCallback promptCallback) {
        UIRunQueue.instance().queue(0, () ->
                choiceProcessor.handleTransformPrompt(prompt, context, promptCallback)
        );
    }
    @Override
    public void process(TransformRunInputPromptEvent prompt, TransformPromptContext context, TransformPromptCallback promptCallback) {
        UIRunQueue.instance().queue(0, () ->
                typedProcessor.handleTransformPrompt(prompt, context, promptCallback)
        );
    }
}
