/*
 * Find exception built either from a plain message or from a remote ExceptionResponse, whose
 * messages are joined into one text.
 */
package com.dalnono.elnero.transform.protocol.v2.remote;

import com.dalnono.elnero.transform.protocol.v2.api.TransformFindException;
import com.dalnono.elnero.transform.protocol.v2.messaging.ExceptionResponse;

public class RemoteTransformFindException extends TransformFindException
{
    public RemoteTransformFindException(ExceptionResponse exceptionResponse)
    {
        super(getExceptions(exceptionResponse));
    }

    public RemoteTransformFindException(String msg)
    {
        super(msg);
    }

    /**
     * Puts a fixed header line first, then each remote message followed by a newline. For messages
     * "a" and "b" the result is the header, then "a\n", then "b\n".
     */
    private static String getExceptions(ExceptionResponse exceptionResponse)
    {
        StringBuffer buffer = new StringBuffer();
        buffer.append("Exceptions on remote server: \n");
        for (ExceptionResponse.ElneroException exception : exceptionResponse.getExceptions())
        {
            buffer.append(exception.getMessage());
            buffer.append("\n");
        }

        return buffer.toString();
    }
}
