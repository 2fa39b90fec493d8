package com.dalnono.elnero.transform.runner.inputs;

/**
 * Whether the user accepted a transform's disclaimer in the inputs form.
 */
public class DisclaimerResult {
    /**
     * Mutable, so the form can change the answer after construction.
     */
    private boolean _accepted;

    public DisclaimerResult(boolean accepted) {
        _accepted = accepted;
    }

    public boolean isAccepted() {
        return _accepted;
    }

    public void setAccepted(boolean accepted) {
        _accepted = accepted;
    }
}
