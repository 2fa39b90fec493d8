/*
 * Runs a TCP listener on localhost that reads the full text of each connection and hands it to
 * every registered automation request handler. start binds the port and runs an accept loop on a
 * cached pool, and each accepted socket is served by its own pool task. stop clears the started
 * flag, closes the server socket to break the blocking accept, then shuts the pool down and waits
 * up to a minute. The started flag is shared between these calls and the accept loop thread.
 */
package com.dalnono.elnero.automation.feeders;

import com.dalnono.elnero.util.NamedThreadFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.io.IOUtils;

class AutomationServer {
    private final int _port;
    private ExecutorService _pool;
    private boolean _started = false;
    private ServerSocket _server;
    
    public AutomationServer(int port){
        _port = port;
    }
    
    public synchronized void start() throws IOException{
        if(!_started){
            _pool = Executors.newCachedThreadPool(new NamedThreadFactory("Automation Server"));
            // Binding to localhost accepts only connections from the same machine.
            SocketAddress address = new InetSocketAddress("localhost", _port);
            _server = new ServerSocket();
            _server.bind(address);
            // The flag is set before the loop is submitted so the loop's first check passes.
            _started = true;
            // The accept loop holds one pool thread for as long as the server runs.
            _pool.execute(new ServerTask(_server));
        }
    }
    
    public synchronized void stop() throws IOException{
        if(_started){
            _started = false;
            try{
                // Closing the socket makes a blocked accept throw so the loop can see the cleared
                // flag; the finally still shuts the pool down if close fails.
                _server.close();
            }finally{
                _pool.shutdown();
                try {
                    // Waits for client handlers still running; an interrupt ends the wait early
                    // and is not rethrown.
                    _pool.awaitTermination(60, TimeUnit.SECONDS);
                } catch (InterruptedException ex) {
                }
            }
        }
    }
    
    private static class HandleClientTask implements Runnable {
        private final Socket _client;
        
        public HandleClientTask(Socket client){
            _client = client;
        }
        
        @Override
        public void run() {
            InputStream is = null;
            try {
                is = _client.getInputStream();
                // IOUtils.toString reads to end of stream with the platform charset, so a request
                // is complete only once the client closes or shuts down its output.
                String text = IOUtils.toString(is);
                // Every handler gets the same text, in the order getAll returns them.
                for (AutomationRequestHandler handler : AutomationRequestHandler.getAll()) {
                    handler.handleRequest(text);
                }
            } catch (IOException ex) {
            } finally {
                try {
                    if (is != null) {
                        try {
                            is.close();
                        } catch (IOException ex) {
                            Logger.getLogger(AutomationServer.class.getName()).log(Level.SEVERE, null, ex);
                        }
                    }
                    // The client socket is closed even when reading or a handler fails with an
                    // IOException.
                    _client.close();
                } catch (IOException ex) {
                    Logger.getLogger(AutomationServer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
    
    private class ServerTask implements Runnable {
        private final ServerSocket _server;
        
        public ServerTask(ServerSocket server){
            _server = server;
        }
        
        @Override
        public void run() {
            while(_started){
                try {
                    Socket client = _server.accept();
                    // The flag is checked again so no new task goes to a pool that stop may
                    // already be shutting down.
                    if(_started){
                        _pool.execute(new HandleClientTask(client));
                    }
                } catch (IOException ex) {
                    // The socket close in stop also arrives here as an exception and is logged
                    // before the loop exits.
                    Logger.getLogger(AutomationServer.class.getName()).log(Level.SEVERE, null, ex);
                }
            }
        }
    }
}
