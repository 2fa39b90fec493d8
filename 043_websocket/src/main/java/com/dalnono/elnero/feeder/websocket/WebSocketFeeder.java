package com.dalnono.elnero.feeder.websocket;

import com.dalnono.elnero.feeder.Feeder;

public class WebSocketFeeder implements Feeder {

    private GraphXWebSocketServer _server;

    public WebSocketFeeder() {
        init();
    }

    private void init() {
        System.out.println("Starting GraphXWebSocketServer");
        _server = new GraphXWebSocketServer(80);
        _server.start();
    }
}
