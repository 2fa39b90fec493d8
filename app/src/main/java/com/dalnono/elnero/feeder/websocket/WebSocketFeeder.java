package com.dalnono.elnero.feeder.websocket;

import com.dalnono.elnero.feeder.Feeder;

public class WebSocketFeeder implements Feeder {

    private GraphXWebSocketServer _server;

    public WebSocketFeeder() {
        init();
    }

    /**
     * start() runs the server on its own thread, so this returns at once. A bind failure arrives
     * in onError, not here.
     */
    private void init() {
        System.out.println("Starting GraphXWebSocketServer");
        // The port is a setting (-Delnero.graphx-port=N); the default needs no privileges.
        _server = new GraphXWebSocketServer(Integer.getInteger("elnero.graphx-port", 8770));
        _server.start();
    }
}
