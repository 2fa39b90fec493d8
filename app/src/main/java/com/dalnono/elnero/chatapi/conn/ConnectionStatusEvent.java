package com.dalnono.elnero.chatapi.conn;

import java.util.Date;

/**
 * An event for connection status changes
 * 
 */
public class ConnectionStatusEvent {
    private final ConnectionStatus _oldStatus;
    private final ConnectionStatus _newStatus;
    /**
     * Optional session details, null unless a setter was called; only the two statuses are fixed
     * at construction.
     */
    private String _sessionCreatorID;
    private Date _sessionStartDate;

    public ConnectionStatusEvent(ConnectionStatus old, ConnectionStatus status) {
        _oldStatus = old;
        _newStatus = status;
    }

    public ConnectionStatus getOldStatus() {
        return _oldStatus;
    }

    public ConnectionStatus getNewStatus() {
        return _newStatus;
    }

    /**
     * The user ID of the session creator, if it was set.
     *
     * @return The user ID or null
     */
    public String getSessionOwnerID() {
        return _sessionCreatorID;
    }

    /**
     * The date that the session was created, if it was set.
     *
     * @return The creation date or null
     */
    public Date getSessionStartDate() {
        return _sessionStartDate;
    }

    /**
     * Sets the value returned by getSessionOwnerID.
     */
    public void setSessionCreatorID(String sessionOwnerID) {
        this._sessionCreatorID = sessionOwnerID;
    }

    public void setSessionStartDate(Date sessionStartDate) {
        this._sessionStartDate = sessionStartDate;
    }
}
