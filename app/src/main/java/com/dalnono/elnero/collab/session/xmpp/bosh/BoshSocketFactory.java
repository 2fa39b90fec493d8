package com.dalnono.elnero.collab.session.xmpp.bosh;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;

import javax.net.SocketFactory;

/**
 * Builds sockets that carry XMPP over BOSH instead of a plain TCP connection.
 */
class BoshSocketFactory extends SocketFactory {
    /**
     * This is never set to true, so only BOSH client sockets are created.
     */
    private boolean debug = false;
    private BoshConfiguration _config;

    public BoshSocketFactory(BoshConfiguration config) {
        _config = config;
    }

    /**
     * Creates a non-connected socket: a debug socket or a BOSH client socket
     * built from the configuration.
     *
     * @return a non-connected socket
     * @exception SocketException in case of problems.
     */
    private Socket createSocketImpl() throws SocketException {
        Socket newSocket;
        if (debug) {
            newSocket = new BoshDebugSocket();
        } else {
            // The URI, service name, proxy and HTTPS flag come from the configuration. The host
            // and port passed to createSocket are used only in the connect call.
            newSocket = new BoshClientSocket(_config.getURI(), _config.getServiceName(), _config.getProxy(), _config.isHttps());
        }
        return newSocket;
    }

    /**
     * Returns a new Socket instance
     *
     * @param host the server to connect to.
     * @param port the port to connect to.
     * @param localHost the local address to bind the socket to.
     * @param localPort the local port to bind the socket to.
     * @return a new Socket instance
     * @throws IOException if an IO error occurred
     * @throws UnknownHostException if the host is not known.
     */
    @Override
    public Socket createSocket(String host, int port,
            InetAddress localHost,
            int localPort) throws IOException, UnknownHostException {
        Socket newSocket = createSocketImpl();
        // Binds to the local address before connecting.
        newSocket.bind(new InetSocketAddress(localHost, localPort));
        newSocket.connect(new InetSocketAddress(host, port));
        return newSocket;

    }

    /**
     * Returns a new Socket instance connected to the host
     *
     * @param host the server to connect to.
     * @param port the port to connect to.
     * @return a new Socket instance connected to the host
     * @throws IOException if an IO error occurred
     * @throws UnknownHostException if the host is not known.
     */
    @Override
    public Socket createSocket(String host, int port) throws IOException, UnknownHostException {
        Socket newSocket = createSocketImpl();
        newSocket.connect(new InetSocketAddress(host, port));
        return newSocket;

    }

    /**
     * Returns a new Socket instance connected to the host
     *
     * @param host the server to connect to.
     * @param port the port to connect to.
     * @return a new Socket instance connected to the host
     * @throws IOException if an IO error occurred
     */
    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket newSocket = createSocketImpl();
        newSocket.connect(new InetSocketAddress(host, port));
        return newSocket;
    }

    /**
     * Returns a new Socket instance
     *
     * @param address the server to connect to.
     * @param port the port to connect to.
     * @param localAddress the local address to bind the socket to.
     * @param localPort the local port to bind the socket to.
     * @return a new Socket instance
     * @throws IOException if an IO error occurred
     */
    @Override
    public Socket createSocket(InetAddress address, int port,
            InetAddress localAddress, int localPort)
            throws IOException {
        Socket newSocket = createSocketImpl();
        newSocket.bind(new InetSocketAddress(localAddress, localPort));
        newSocket.connect(new InetSocketAddress(address, port));
        return newSocket;

    }
}
