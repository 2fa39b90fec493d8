/*
 * Passes each written byte straight to a wrapped stream while keeping a copy in memory, and prints
 * that copy as UTF-8 text to standard output on close.
 */
package com.dalnono.elnero.transform.protocol.v2api.proxy;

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
    public void write(int b) throws IOException {
        // OutputStream's default array writes funnel through this method, so every byte reaches
        // both the log and the target.
        _logBuffer.write(b);
        _os.write(b);
    }

    @Override
    public void flush() throws IOException {
        _os.flush();
    }

    @Override
    public void close() throws IOException {
        System.out.println(_logBuffer.toString("UTF-8"));
        _logBuffer.close();
        // The wrapped stream is flushed and closed here.
        _os.flush();
        _os.close();
        super.close();
    }
}
