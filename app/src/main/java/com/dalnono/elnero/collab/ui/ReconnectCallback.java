package com.dalnono.elnero.collab.ui;

/**
 * Asked to try the connection again now.
 */
public interface ReconnectCallback {
    /**
     * ReconnectAddOnDisplayer's implementation starts the room's reconnect controller.
     */
    public void reconnect();
}
