package com.dalnono.elnero.chatapi.reconnect;

import org.openide.util.Cancellable;

/**
 * Controller for reconnections.
 */
public interface ReconnectController extends Cancellable {
    /**
     * Starts the reconnection controller.
     */
    public void start();
    
    /**
     * Returns the reconnect progress that indicates the reconnection progress.
     * @return the reconnect progress that indicates the reconnection progress.
     */
    public ReconnectProgress getReconnectProgress();    
}
