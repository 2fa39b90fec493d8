/*
 * Writes each byte both to a wrapped stream and to an in-memory buffer. OutputStream's default
 * bulk writes call write(int) per byte, so every byte reaches both, and closing flushes and closes
 * the wrapped stream.
 */
package com.dalnono.elnero.transform.protocol.v2.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public class LoggingOutputStream extends OutputStream {

    private OutputStream _os;
    private ByteArrayOutputStream _logBuffer;

    public LoggingOutputStream(OutputStream os) {
        _os = os;
        _logBuffer = new ByteArrayOutputStream();
    }

    @Override
    public void write(int arg0) throws IOException {
        _logBuffer.write(arg0);
        _os.write(arg0);
    }

    @Override
    public void flush() throws IOException {
        _os.flush();
    }

    @Override
    public void close() throws IOException {
        _logBuffer.close();

        _os.flush();
        _os.close();
        super.close();
    }
}
