package com.dalnono.elnero.collab.graph.state;

import com.dalnono.elnero.chatapi.conn.ConnectionStatus;

/**
 * Before the first connection: nothing is sent or received.
 */
class StateNew extends AbstractConnectionState {

    public StateNew() {
        // Status None from the start.
        super(ConnectionStatus.None, true);
    }

    /**
     * Nothing to do: this state sends and receives nothing.
     */
    @Override
    protected void run() {
    }
}
