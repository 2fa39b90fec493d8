/*
 * A single-method callback that ConnectionHandler registers to receive status change events.
 */
package com.dalnono.elnero.chatapi.conn;

public interface ConnectionStatusListener {
    void statusChanged(ConnectionStatusEvent evt);
}
