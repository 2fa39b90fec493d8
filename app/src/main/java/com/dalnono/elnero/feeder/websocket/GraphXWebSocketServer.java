/*
 * Runs a WebSocket server that accepts connections only on the loopback address. Each text message
 * is executed by a text entry point on the Swing event dispatch thread, and the resulting string
 * is sent back on the same connection. Open, close and error events are only written to standard
 * output.
 */
package com.dalnono.elnero.feeder.websocket;

import com.dalnono.elnero.graph.external.text.TextGraphXEntryPoint;

import java.net.InetAddress;
import java.net.InetSocketAddress;

import javax.swing.SwingUtilities;

import org.java_websocket.WebSocket;
import org.java_websocket.handshake.ClientHandshake;
import org.java_websocket.server.WebSocketServer;

public class GraphXWebSocketServer extends WebSocketServer {

    private final TextGraphXEntryPoint _graphX;

    public GraphXWebSocketServer(int port) {
        // Binding to the loopback address means only clients on the same machine can connect.
        super(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        _graphX = new TextGraphXEntryPoint();
    }

    @Override
    public void onOpen(WebSocket conn, ClientHandshake handshake) {
        System.out.println("GraphX WebSocket opened");
    }

    @Override
    public void onClose(WebSocket conn, int code, String reason, boolean remote) {
        System.out.println("GraphX WebSocket closed");
    }

    @Override
    public void onMessage(final WebSocket conn, String msg) {
        // Execute on the event dispatch thread and reply with the result
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                System.out.println("GraphX WebSocket msg: " + msg);
                // Runnables queued with invokeLater run one at a time, so messages execute in the
                // order they were queued, even across connections.
                String result = _graphX.execute(msg);
                System.out.println("GraphX WebSocket result: " + result);
                conn.send(result);
            }
        });
    }

    @Override
    public void onError(WebSocket ws, Exception ex) {
        System.out.println("GraphX WebSocket error: " + ex.getMessage());
    }
}
