package com.dalnono.elnero.transform.protocol.v2api.api;

/**
 *
 * A notification type, indicating severity
 *
 */
public enum NotificationType {

    /**
     * Declared from least to most severe, so ordinal() follows severity.
     */
    Debug,
    Info,
    Error,
    Fatal
}
