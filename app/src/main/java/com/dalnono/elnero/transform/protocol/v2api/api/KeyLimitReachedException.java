/*
 * Signals a reached key limit; both constructors pass ExceptionResponse.KEY_LIMIT_REACHED as the
 * code, one also passing a message to the superclass.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import com.dalnono.elnero.transform.protocol.v2api.messaging.ExceptionResponse;

public class KeyLimitReachedException extends CodedTransformRunException
{
    public KeyLimitReachedException()
    {
        super(ExceptionResponse.KEY_LIMIT_REACHED);
    }

    public KeyLimitReachedException(String s)
    {
        super(s, ExceptionResponse.KEY_LIMIT_REACHED);
    }
}
