/*
 * Exception type for failures while reading or writing a graph; each constructor forwards its
 * message, cause, wrapped NormalException or boolean flag unchanged to NormalException, so it adds
 * no state or behavior of its own.
 */
package com.dalnono.elnero.serializers;

import com.dalnono.elnero.util.NormalException;

public class GraphSerializationException extends NormalException {
    public GraphSerializationException(NormalException userException) {
        super(userException);
    }

    public GraphSerializationException(String message, boolean _logTrace) {
        super(message, _logTrace);
    }

    public GraphSerializationException(String message, Throwable throwable, boolean logTrace) {
        super(message, throwable, logTrace);
    }

    public GraphSerializationException(Throwable throwable, boolean logTrace) {
        super(throwable, logTrace);
    }
}
