/*
 * Declares connection control: connect with connection info, reconnect, disconnect and blocking.
 * Progress is reported through an initiation callback, and status goes to registered listeners and
 * to getConnectionStatus.
 */
package com.dalnono.elnero.chatapi.conn;

public interface ConnectionHandler {
    void connect(ConnectionInfo connectionInfo, ConnectionInitiationCallback initiationDialog) throws ConnectionException;
    void reconnect(ConnectionInitiationCallback initiationDialog) throws ConnectionException;
    void disconnect() throws ConnectionException;
    void setBlocked(boolean blocked) throws ConnectionException;
    void addConnectionStatusListener(ConnectionStatusListener listener);
    void removeConnectionStatusListener(ConnectionStatusListener listener);
    ConnectionStatus getConnectionStatus();
}
