/*
 * Contract for reacting to prompts raised during a transform run, with one overload per prompt
 * event kind, each given the prompt's context and a TransformPromptCallback.
 */
package com.dalnono.elnero.transform.protocol.v3.api.prompts;

import com.elnero.tx3.java.api.execution.TransformRunChoicePromptEvent;
import com.elnero.tx3.java.api.execution.TransformRunInputPromptEvent;

public interface TransformPromptHandler {

    void process(TransformRunChoicePromptEvent event, TransformPromptContext context, TransformPromptCallback transformPromptCallback);

    void process(TransformRunInputPromptEvent event, TransformPromptContext context, TransformPromptCallback transformPromptCallback);
}
