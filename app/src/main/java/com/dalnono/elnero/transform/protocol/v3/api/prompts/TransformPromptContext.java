/*
 * Immutable holder for the four identifiers that accompany a run prompt: the prompt id, the
 * transform's display name and id, and the run id.
 */
package com.dalnono.elnero.transform.protocol.v3.api.prompts;

public class TransformPromptContext {

    private final String promptId;
    private final String transformDisplayName;
    private final String transformId;
    private final String runId;

    /**
     * Arguments are stored as given, with no null or empty checks, so each getter returns null if
     * null was passed.
     */
    public TransformPromptContext(String promptId, String transformDisplayName, String transformId, String runId) {
        this.promptId = promptId;
        this.transformDisplayName = transformDisplayName;
        this.transformId = transformId;
        this.runId = runId;
    }

    public String getPromptId() {
        return promptId;
    }

    public String getTransformDisplayName() {
        return transformDisplayName;
    }

    public String getTransformId() {
        return transformId;
    }

    public String getRunId() {
        return runId;
    }
}
