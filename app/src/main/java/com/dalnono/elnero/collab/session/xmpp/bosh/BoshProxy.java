/*
 * Bridges a local XMPP endpoint, fed by an input and an output stream, to a remote BOSH server
 * through a jbosh client, using a BoshState state machine. Packets from the local side go to the
 * current state, and so do BOSH responses and connection errors. States reply locally through
 * sendToClient and reach the server through getBoshClient. start opens the endpoint and enters a
 * new Idle state. setCurrentState swaps states, destroying the old state before starting the new
 * one, and stop detaches the listeners, destroys the current state and closes both sides.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import com.kenai.jbosh.BOSHClient;
import com.kenai.jbosh.BOSHClientConfig;
import com.kenai.jbosh.BOSHClientConnEvent;
import com.kenai.jbosh.BOSHClientConnListener;
import com.kenai.jbosh.BOSHClientRequestListener;
import com.kenai.jbosh.BOSHClientResponseListener;
import com.kenai.jbosh.BOSHMessageEvent;


import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URI;
import java.security.KeyManagementException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;

import org.jivesoftware.smack.proxy.ProxyInfo;
import org.openide.util.Exceptions;

class BoshProxy {
    static BoshState Idle = new BoshState.Idle();
    static BoshState Connecting = new BoshState.Connecting();
    static BoshState Closed = new BoshState.Closed();
    static BoshState Connected = new BoshState.Connected();
    static BoshState Authenticated = new BoshState.Authenticated();
    static BoshState Faulted = new BoshState.Faulted();
    
    /**
     * Keeps start and stop to one run each per cycle, and makes setCurrentState do nothing while
     * stopped.
     */
    private boolean _started = false;
    private BOSHClient _client;
    private XmppEndpoint _server;
    private URI _serverUri;
    private String _serverDomain;
    private BoshState _currentState;
    private ServerConnectionListener _connectionListener;
    private ServerResponseListener _responseListener;
    private ProxyInfo _proxyInfo;
    private boolean _isHttps;

    public BoshProxy(URI boshServer, String boshDomain, InputStream is, OutputStream os, ProxyInfo proxyInfo, boolean isHttps) {
        _serverDomain = boshDomain;
        _serverUri = boshServer;
        _proxyInfo = proxyInfo;
        _isHttps = isHttps;
        
        _client = createClient();
        _server = createServer(is, os);
    }

    protected synchronized BoshState getCurrentState() {
        return _currentState;
    }
    
    /**
     * Ignored before start and after stop. Switching to the instance already current throws,
     * because states are compared by identity. Any params go to the new state's start.
     */
    synchronized void setCurrentState(BoshState state, Object... params) {
        if(_started) {
            if(_currentState == state) {
                throw new IllegalStateException("State machine is already in state " + state);
            }
            _currentState.destroy();
            _currentState = state;
            _currentState.start(params);
        }
    }
    
    public synchronized void start() throws IOException {
        if(!_started) {
            _server.start();

            _started = true;
            // The first state is started directly, because setCurrentState needs an existing state
            // to destroy.
            _currentState = new BoshState.Idle(this);
            getCurrentState().start();
        }
    }
    
    public synchronized void stop() throws IOException {
        if(_started) {
            _started = false;
            
            // The listeners come off before the state is destroyed, so later responses or errors
            // are no longer dispatched to it.
            _client.removeBOSHClientConnListener(_connectionListener);
            _client.removeBOSHClientResponseListener(_responseListener);

            getCurrentState().destroy();

            // Errors while disconnecting or closing the client are ignored, so the local endpoint
            // is still closed.
            try { _client.disconnect(); _client.close(); } catch(Exception e) { }
        
            _server.close();
        }
    }
    
    private BOSHClient createClient() {
        BOSHClientConfig.Builder builder = BOSHClientConfig.Builder.create(_serverUri, _serverDomain);
        // A proxy is set only when a non-empty address is present, and its port comes from the
        // same ProxyInfo.
        if(_proxyInfo != null && _proxyInfo.getProxyAddress() != null && !_proxyInfo.getProxyAddress().isEmpty()) {
            builder = builder.setProxy(_proxyInfo.getProxyAddress(), _proxyInfo.getProxyPort());
        }
        if(_isHttps) {
            try {
                SSLContext sslcontent = SSLContext.getInstance( "TLS" );
                // Null key and trust managers make the platform defaults apply. If setup fails,
                // the error is printed and the client is built without this context.
                sslcontent.init(null, null, new SecureRandom());
                builder = builder.setSSLContext(sslcontent);
            } catch (NoSuchAlgorithmException ex) {
                Exceptions.printStackTrace(ex);
            } catch (KeyManagementException ex) {
                Exceptions.printStackTrace(ex);
            }
        }
        BOSHClientConfig cfg = builder.build();
        BOSHClient client = BOSHClient.create(cfg);
        // Kept in fields so that stop can remove them; the debug listeners added below stay
        // attached.
        _connectionListener = new ServerConnectionListener();
        _responseListener = new ServerResponseListener();
        client.addBOSHClientConnListener(_connectionListener);
        client.addBOSHClientResponseListener(_responseListener);
        // These print every sent and received body only while BoshDebug.DEBUG is set.
        client.addBOSHClientRequestListener(new BOSHClientRequestListener() {
            @Override
            public void requestSent(BOSHMessageEvent event) {
                if(BoshDebug.DEBUG) {
                    System.out.println(BoshDebug.format("Sent: " + event.getBody().toXML()));
                }
            }
        });
        client.addBOSHClientResponseListener(new BOSHClientResponseListener() {
            @Override
            public void responseReceived(BOSHMessageEvent event) {
                if (BoshDebug.DEBUG) {
                    System.out.println(BoshDebug.format("Recv: " + event.getBody().toXML()));
                }
            }
        });
        
        return client;
    }
    
    BOSHClient getBoshClient() {
        return _client;
    }
    
    private XmppEndpoint createServer(InputStream is, OutputStream os) {
        XmppEndpoint server = new XmppEndpoint(is, os);
        // Each packet from the local side is handed to whichever state is current.
        server.addEndpointListener(new ClientPacketListener());
        return server;
    }

    void sendToClient(String block) {
        _server.sendPacket(block);
    }

                    
    private class ClientPacketListener implements XmppEndpointListener {
        @Override
        public void packetReceived(XmppEndpointEvent event) {
            getCurrentState().clientMessageReceived(event.getPacket());
        }
    }
    
    private class ServerResponseListener implements BOSHClientResponseListener {
        @Override
        public void responseReceived(final BOSHMessageEvent event) {
            BoshState currentState = getCurrentState();
            if(BoshDebug.DEBUG) {
                System.out.println(BoshDebug.format("BOSHClient Recv: " + event.getBody().toXML()));
                System.out.println("currentState = " + currentState);
            }
            
            // The state is read once, so the debug line and the dispatch refer to the same state.
            currentState.serverMessageReceived(event.getBody());
        }
    }

    private class ServerConnectionListener implements BOSHClientConnListener {
        @Override
        public void connectionEvent(BOSHClientConnEvent event) {
            // Only errors reach the state; connected and other events are just printed.
            if(event.isError()) {
                getCurrentState().connectionErrorOccurred(event.getCause());
            } else if(event.isConnected()) {
                System.out.println("Connection established!");
            } else {
                System.out.println("Unknown connection event");
            }
        }
    }
}
