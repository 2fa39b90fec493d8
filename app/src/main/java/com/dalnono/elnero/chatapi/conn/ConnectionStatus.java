/*
 * Lists the connection states. getDisplayName adds "..." to the two transition states, so
 * Connecting shows as "Connecting...". isConnected counts Blocked as connected too.
 */
package com.dalnono.elnero.chatapi.conn;

/**
 * ConnectionStatus represents the state of the connection
 * 
 */
public enum ConnectionStatus {
    None,
    Connecting,
    Connected,
    Blocked,
    Disconnecting,
    Offline;
    
    public String getDisplayName() {
        String name = name();
        if(this == Connecting || this == Disconnecting) {
            name += "...";
        }

        return name;
    }
    
    public static boolean isConnected(ConnectionStatus status) {
        return status == ConnectionStatus.Connected || status == ConnectionStatus.Blocked;
    }
}
