/*
 * Holds a severity type and message pair that cannot be changed after construction, with value
 * equality on both fields and a toString of the form "[Type] message".
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

public class Notification {

    private NotificationType _type;
    private String _message;

    public Notification(NotificationType type, String message) {
        _message = message;
        _type = type;
    }

    public String getMessage() {
        return _message;
    }

    public NotificationType getType() {
        return _type;
    }
    
    // <editor-fold defaultstate="collapsed" desc="Equals">

    @Override
    public boolean equals(Object o) {
        if (o instanceof Notification) {
            return equals((Notification) o);
        } else {
            return false;
        }
    }

    /**
     * Types compare by identity, which works for enum constants; messages compare with equals, or
     * by reference when this message is null, so two null messages are equal.
     */
    public boolean equals(Notification n) {
        if (this.getType() != n.getType()) {
            return false;
        } else if (this.getMessage() != null) {
            return this.getMessage().equals(n.getMessage());
        } else {
            return this.getMessage() == n.getMessage();
        }
    }
    
    @Override
    public int hashCode() {
        // Combines type and message with the 53 multiplier, treating null as 0, so objects equal
        // under equals get the same hash.
        int hash = 3;
        hash = 53 * hash + (this._type != null ? this._type.hashCode() : 0);
        hash = 53 * hash + (this._message != null ? this._message.hashCode() : 0);
        return hash;
    }

    // </editor-fold>
    
    @Override
    public String toString()
    {
        return "[" + getType() + "] " + getMessage();
    }
}
