package com.dalnono.elnero.chatapi.reconnect;

/**
 * The states that a reconnection controller can be in.
 */
public enum ReconnectState {
    /**
     * Idle: either connected, cancelled, or not yet started.
     */
    NONE,
    RECONNECTING,
    /**
     * Counting down before the next automatic attempt.
     */
    WAITING
}
