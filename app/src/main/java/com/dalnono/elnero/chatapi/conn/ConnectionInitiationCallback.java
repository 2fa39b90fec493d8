package com.dalnono.elnero.chatapi.conn;

import com.dalnono.elnero.chatapi.msg.LogMessageLevel;

/**
 * An event callback for connection initiation, this can be used to redirect
 * connection events to a progress dialog.
 * 
 */
public interface ConnectionInitiationCallback {
    void progress(LogMessageLevel level, String msg, int percent);
    void progress(LogMessageLevel level, String msg);
    
    /**
     * Polled during connection so the attempt can stop once the user cancels.
     */
    boolean isCancelled();
    
    void debug(String msg);
}
