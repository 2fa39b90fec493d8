package com.dalnono.elnero.util;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;

/**
 * Base64 encoding and decoding of byte arrays and streams.
 */
public class Base64 {

    private Base64() {
    }

    public static String encodeBytes(byte[] source) {
        // Standard alphabet with padding and no line breaks.
        return java.util.Base64.getEncoder().encodeToString(source);
    }

    /**
     * Line breaks and other whitespace in the text are ignored.
     */
    public static byte[] decode(String s) throws IOException {
        try {
            // The MIME decoder skips characters outside the alphabet, so stray characters are
            // dropped rather than rejected.
            return java.util.Base64.getMimeDecoder().decode(s);
        } catch (IllegalArgumentException ex) {
            // Malformed input becomes an IOException, the type this method declares.
            throw new IOException(ex);
        }
    }

    /**
     * Encodes what is written to it into the wrapped stream; closing it writes the padding.
     */
    public static class OutputStream extends FilterOutputStream {

        public OutputStream(java.io.OutputStream out) {
            super(java.util.Base64.getEncoder().wrap(out));
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException {
            // Passes the whole range to the encoder; FilterOutputStream's default would write one
            // byte at a time.
            out.write(b, off, len);
        }
    }

    /**
     * Decodes the Base64 text read from the wrapped stream.
     */
    public static class InputStream extends FilterInputStream {

        public InputStream(java.io.InputStream in) {
            // MIME decoding, so line breaks in the stream are skipped.
            super(java.util.Base64.getMimeDecoder().wrap(in));
        }
    }
}
