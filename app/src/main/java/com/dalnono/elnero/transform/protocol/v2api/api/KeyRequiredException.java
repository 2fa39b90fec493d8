/*
 * Signals that a key is required; each constructor fixes the code to
 * ExceptionResponse.KEY_REQUIRED, optionally with a message.
 */
package com.dalnono.elnero.transform.protocol.v2api.api;

import com.dalnono.elnero.transform.protocol.v2api.messaging.ExceptionResponse;

public class KeyRequiredException extends CodedTransformRunException
{
    public KeyRequiredException()
    {
        super(ExceptionResponse.KEY_REQUIRED);
    }

    public KeyRequiredException(String s)
    {
        super(s, ExceptionResponse.KEY_REQUIRED);
    }
}
