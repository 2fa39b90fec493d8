package com.dalnono.elnero.transform.protocol.v3.api.prompts;

import com.elnero.tx3.java.api.execution.TransformRunPromptResponse;

/**
 * Receives the user's answer to a transform prompt, with the context that ties it to its run.
 */
public interface TransformPromptCallback {

    void promptSelected(TransformRunPromptResponse response, TransformPromptContext context);
}
