/*
 * Passes every write through to the wrapped stream and reports the running total of bytes written
 * after each call.
 */
package com.dalnono.elnero.certificates.rest;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.function.Consumer;

/** OutputStream which tracks the number of bytes written and provides them to a callback. */
public class CountingOutputStream extends FilterOutputStream
{
    private final Consumer<Long> bytesWritten;
    private long transferred;
    
    public CountingOutputStream(OutputStream out, Consumer<Long> bytesWrittenCallback)
    {
        super(out);
        this.bytesWritten = bytesWrittenCallback;
        this.transferred = 0;
    }

    /**
     * Overriding this form also covers write(byte[]), which FilterOutputStream routes here.
     */
    @Override
    public void write(byte[] b, int off, int len) throws IOException
    {
        // The count rises only after the inner write returns, so a failed write is not counted.
        out.write(b, off, len);
        transferred += len;
        // The callback receives the cumulative total, not this call's length: writes of 10 and
        // then 5 bytes report 10, then 15.
        bytesWritten.accept(transferred);
    }

    @Override
    public void write(int b) throws IOException
    {
        out.write(b);
        transferred++;
        bytesWritten.accept(transferred);
    }
}
