/*
 * Copies each byte read from a wrapped stream into memory and prints the captured bytes as UTF-8
 * text under an "Input" banner on close.
 */
package com.dalnono.elnero.transform.protocol.v2api.proxy;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class LoggingInputStream extends InputStream {

    private InputStream _is;
    private ByteArrayOutputStream _logBuffer;

    public LoggingInputStream(InputStream is) {
        _is = is;
        _logBuffer = new ByteArrayOutputStream();
    }

    @Override
    public int read() throws IOException {
        // The default bulk reads of InputStream call this method per byte, so they are captured
        // here too.
        int i = _is.read();
        _logBuffer.write(i);
        return i;

    }

    @Override
    public void close() throws IOException {
        System.out.println("Input");
        System.out.println("==============================");
        System.out.println(_logBuffer.toString("UTF-8"));
        _logBuffer.close();
        super.close();
    }
}
