/*
 * Passes bytes through from a wrapped stream while copying each one into an in-memory buffer, and
 * prints that buffer under an "Input" heading on close. Only single-byte read is overridden, and
 * InputStream's default bulk reads call it per byte, so those bytes are captured too.
 */
package com.dalnono.elnero.transform.protocol.v2.proxy;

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
        int b = _is.read();
        _logBuffer.write(b);
        return b;
    }

    @Override
    public void close() throws IOException {
        System.out.println("Input");
        System.out.println("==============================");
        System.out.println(_logBuffer.toString());

        _logBuffer.close();
        super.close();
    }
}
