/*
 * A subtype of XmlSerializationException, so callers that catch that type also catch this one.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.util.XmlSerializationException;

public class ResolverException extends XmlSerializationException
{
    public ResolverException()
    {
    }

    public ResolverException(String message)
    {
        super(message);
    }
}
