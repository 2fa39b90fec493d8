package com.dalnono.elnero.util;

import java.io.IOException;

/**
 *
 * Exception for XML serialization failures, which extends IOException.
 * <p/>
 */
public class XmlSerializationException extends IOException {

    /**
     * An IOException subtype, so callers that already handle stream errors also catch
     * serialization failures.
     */
    public XmlSerializationException() {
        super();
    }

    public XmlSerializationException(String message) {
        super(message);
    }

    public XmlSerializationException(String message, Exception ex) {
        super(message, ex);
    }
}
