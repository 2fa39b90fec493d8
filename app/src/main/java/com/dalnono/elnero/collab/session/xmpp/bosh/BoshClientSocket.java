/*
 * Presents a BOSH proxy as an ordinary java.net.Socket by joining the socket's caller and a
 * BoshProxy with two pipe pairs. create builds the pipes and the proxy, connect starts the proxy,
 * and close stops it and closes all four pipe ends. Bytes the caller writes to the output stream
 * arrive on the proxy's input pipe, and bytes the proxy writes arrive on the caller's input
 * stream. create must run before connect, because connect dereferences the proxy that create
 * builds.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.PipedInputStream;
import java.io.PipedOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;
import java.net.SocketImpl;
import java.net.URI;

import org.jivesoftware.smack.proxy.ProxyInfo;

/**
 * A very simple socket implementation backed by pipes to a BOSH proxy.
 * Used to tunnel SMACK traffic through BOSH.
 */
class BoshClientSocket extends Socket {

    public BoshClientSocket(URI serverUri, String serverDomain, ProxyInfo proxyInfo, boolean isHttps) throws SocketException {
        super(new BoshSocketImpl(serverUri, serverDomain, proxyInfo, isHttps));
    }

    /**
     * Keeps the constructor arguments only until create, which hands them to the BoshProxy.
     */
    private static class BoshSocketImpl extends SocketImpl {
        private BoshProxy _proxy;
        private URI _serverUri;
        private String _serverDomain;
        private ProxyInfo _proxyInfo;
        private boolean _isHttps;

        private InputStream _clientInput;
        private OutputStream _clientOutput;
        private OutputStream _proxyOutput;
        private InputStream _proxyInput;

        BoshSocketImpl(URI serverUri, String serverDomain, ProxyInfo proxyInfo, boolean isHttps) {
            _serverDomain = serverDomain;
            _proxyInfo = proxyInfo;
            _isHttps = isHttps;
            _serverUri = serverUri;
        }

        @Override
        protected void create(boolean stream) throws IOException {
            // First pair: whatever the proxy writes to proxyOutput becomes readable from
            // clientInput, which the socket's caller reads.
            PipedOutputStream proxyOutput = new PipedOutputStream();
            PipedInputStream clientInput = new PipedInputStream(proxyOutput);

            // Second pair, the reverse direction: the caller writes into clientOutput and the
            // proxy reads from proxyInput.
            PipedInputStream proxyInput = new PipedInputStream();
            PipedOutputStream clientOutput = new PipedOutputStream(proxyInput);

            _proxyOutput = proxyOutput;
            _clientInput = clientInput;

            _clientOutput = clientOutput;
            _proxyInput = proxyInput;
            // The proxy receives the far ends of both pipes, so it sees the caller's outgoing
            // bytes and feeds the caller's incoming bytes.
            _proxy = new BoshProxy(_serverUri, _serverDomain, _proxyInput, _proxyOutput, _proxyInfo, _isHttps);
        }

        @Override
        protected void connect(String host, int port) throws IOException {
            // Host and port are only wrapped and passed on; the three-argument connect ignores
            // them.
            connect(new InetSocketAddress(host, port), 0);
        }

        @Override
        protected void connect(InetAddress address, int port) throws IOException {
            connect(new InetSocketAddress(address, port), 0);
        }

        /**
         * Address and timeout are ignored; the only effect is starting the proxy, which already
         * has the server URI from construction.
         */
        @Override
        protected void connect(SocketAddress address, int timeout) throws IOException {
            _proxy.start();
        }

        @Override
        protected void bind(InetAddress host, int port) throws IOException {
            //nothing.
        }

        @Override
        protected void listen(int backlog) throws IOException {
            //nothing
        }

        @Override
        protected void accept(SocketImpl s) throws IOException {
            //nothing
        }

        @Override
        protected InputStream getInputStream() throws IOException {
            return _clientInput;
        }

        @Override
        protected OutputStream getOutputStream() throws IOException {
            return _clientOutput;
        }

        @Override
        protected int available() throws IOException {
            // Counts bytes already buffered in the client-side pipe, not bytes pending at the
            // server.
            return getInputStream().available();
        }

        @Override
        protected void close() throws IOException {
            if(_proxy != null)
                _proxy.stop();

            // Each stream is closed even if an earlier one failed, and only the first failure is
            // kept and rethrown afterwards.
            IOException ex = closeStream(_clientInput, null);
            ex = closeStream(_clientOutput, ex);
            ex = closeStream(_proxyOutput, ex);
            ex = closeStream(_proxyInput, ex);
            if(ex != null)
                throw ex;
        }

        /**
         * Returns the earlier exception when there is one, so with failures e1 on the first stream
         * and e3 on the third, e1 is thrown.
         */
        private IOException closeStream(Closeable stream, IOException previousException) {
            try {
                stream.close();
                return previousException;
            } catch (IOException e) {
                return previousException == null ? e : previousException;
            }
        }

        //--- Currently unimplemented.
        @Override
        protected void sendUrgentData(int data) throws IOException {
        }

        @Override
        public void setOption(int optID, Object value) throws SocketException {
        }

        /**
         * Returns null for every option ID, and setOption above discards every value.
         */
        @Override
        public Object getOption(int optID) throws SocketException {
            return null;
        }

    }
}
