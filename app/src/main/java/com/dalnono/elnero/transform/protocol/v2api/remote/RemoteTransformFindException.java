/*
 * TransformFindException for failures reported by a remote server: one constructor takes a plain
 * message, and the other joins the messages of an ExceptionResponse.
 */
package com.dalnono.elnero.transform.protocol.v2api.remote;

import com.dalnono.elnero.transform.protocol.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.v2api.messaging.ExceptionResponse;

public class RemoteTransformFindException extends TransformFindException {
    public RemoteTransformFindException(ExceptionResponse response) {
        super(getExceptions(response));
    }

    public RemoteTransformFindException(String message) {
        super(message);
    }

    private static String getExceptions(ExceptionResponse response) {
        // Writes a header line and then each remote message on its own line, so two remote
        // exceptions give three newline-terminated lines.
        StringBuffer buffer = new StringBuffer();
        buffer.append("Exceptions on remote server: \n");
        for (ExceptionResponse.ElneroException e : response.getExceptions()) {
            buffer.append(e.getMessage());
            buffer.append("\n");
        }
        return buffer.toString();
    }
}
