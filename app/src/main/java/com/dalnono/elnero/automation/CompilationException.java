package com.dalnono.elnero.automation;

/**
 * A machine script that does not compile; the message says why (for script errors, with the line
 * and column).
 */
public class CompilationException extends MachineException {
    public CompilationException(String message) {
        super(message);
    }

    /**
     * Reuses the cause's message, so a wrapped script error still shows its line and column.
     */
    public CompilationException(Exception cause) {
        super(cause.getMessage(), cause);
    }
}
