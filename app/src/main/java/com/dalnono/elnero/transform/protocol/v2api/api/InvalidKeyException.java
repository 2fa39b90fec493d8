/*
 * Signals an invalid key by fixing the inherited code to ExceptionResponse.INVALID_KEY in both
 * constructors, with or without a message.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import com.dalnono.elnero.transform.protocol.v2api.messaging.ExceptionResponse;

public class InvalidKeyException extends CodedTransformRunException
{
    public InvalidKeyException()
    {
        super(ExceptionResponse.INVALID_KEY);
    }

    public InvalidKeyException(String s)
    {
        super(s, ExceptionResponse.INVALID_KEY);
    }
}
