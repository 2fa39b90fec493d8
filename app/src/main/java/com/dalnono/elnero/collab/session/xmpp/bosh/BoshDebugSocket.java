/*
 * Wraps a real TCP socket so that every byte written through it is also handed to a
 * BoshDebugProxy. Reads go straight to the real socket's input stream. Writes go into a pipe whose
 * far end is read through a TeeInputStream, which copies each byte it reads to the real socket's
 * output stream. Written bytes therefore reach the network only as the proxy reads them from the
 * tee. The pipe, tee and proxy are built lazily on the first getOutputStream call.
 */
package com.dalnono.elnero.collab.session.xmpp.bosh;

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

import org.apache.commons.io.input.TeeInputStream;

/**
 * A very simple socket implementation which takes over the IO from a real socket. Used to debug SMACK interactions.
 */
class BoshDebugSocket extends Socket {

    public BoshDebugSocket() throws SocketException {
        super(new BoshSocketImpl());
    }

    private static class BoshSocketImpl extends SocketImpl {
        private Socket _socket;
        private BoshDebugProxy _proxy;
        private PipedInputStream _pipedInput;
        private PipedOutputStream _output;
        private OutputStream _socketOutput;
        private TeeInputStream _teeInput;

        @Override
        protected void create(boolean stream) throws IOException {
            // Creates an unconnected plain socket; connect, bind, reads and close all delegate to
            // it.
            _socket = new Socket();
        }

        @Override
        protected void connect(String host, int port) throws IOException {
            connect(new InetSocketAddress(host, port), 0);
        }

        @Override
        protected void connect(InetAddress address, int port) throws IOException {
            connect(new InetSocketAddress(address, port), 0);
        }

        @Override
        protected void connect(SocketAddress address, int timeout) throws IOException {
            _socket.connect(address, timeout);
        }

        @Override
        protected void bind(InetAddress host, int port) throws IOException {
            final InetSocketAddress socketAddress = new InetSocketAddress(host, port);
            _socket.bind(socketAddress);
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
            return _socket.getInputStream();
        }

        @Override
        protected OutputStream getOutputStream() throws IOException {
            // Only the first call builds and starts the proxy; later calls return the same pipe
            // end.
            if(_output == null)
                initProxy();
            return _output;
        }

        @Override
        protected int available() throws IOException {
            return getInputStream().available();
        }

        @Override
        protected void close() throws IOException {
            // The nested finally blocks still close the tee and the real socket when an earlier
            // close throws.
            if(_proxy != null)
                _proxy.stop();

            try {
                if(_output != null)
                    _output.close();
            } finally {
                try {
                    if(_teeInput != null)
                        _teeInput.close();
                } finally {
                    _socket.close();
                }
            }
        }

        private void initProxy() throws IOException {
            _pipedInput = new PipedInputStream();
            _output = new PipedOutputStream(_pipedInput);
            _socketOutput = _socket.getOutputStream();

            // The false flag means closing the tee leaves the socket's output stream open; the
            // socket itself is closed last in close.
            _teeInput = new TeeInputStream(_pipedInput, _socketOutput, false);
            _proxy = new BoshDebugProxy(_teeInput);

            // The proxy starts only after the tee exists, since the tee is what it reads.
            _proxy.start();
        }

        //--- Currently unimplemented.
        @Override
        protected void sendUrgentData(int data) throws IOException {
        }

        @Override
        public void setOption(int optID, Object value) throws SocketException {
        }

        @Override
        public Object getOption(int optID) throws SocketException {
            return null;
        }
    }


}
