package com.dalnono.elnero.transform.protocol.api;

/**
 * Raised when transforms cannot be found; a ElneroClientException subtype.
 */
public class TransformFindException extends ElneroClientException {
    public TransformFindException() {
    }

    public TransformFindException(String s) {
        super(s);
    }

    public TransformFindException(String s, Exception root) {
        super(s, root);
    }
}
