/*
 * Event carrying a progress message and the object that raised it; DiscoveryStrategy creates a
 * fresh one for each listener and each message.
 */
package com.dalnono.elnero.transform.protocol.api;

import java.util.EventObject;

public class ProgressEvent extends EventObject{
    private String _message;
    
    public ProgressEvent(Object source, String message) {
        super(source);
        _message = message;
    }

    public String getMessage(){
        return _message;
    }
}
