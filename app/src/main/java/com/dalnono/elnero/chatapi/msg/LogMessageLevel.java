package com.dalnono.elnero.chatapi.msg;

/**
 * The message log levels.
 */
public enum LogMessageLevel {
    /**
     * Declared from least to most severe, so ordinal order follows severity.
     */
    Debug,
    Info,
    Warning,
    Error,
}
