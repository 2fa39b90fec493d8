/*
 * Thrown when a stub cannot be mapped to a known model type, such as a validator stub of an
 * unrecognised class.
 */
package com.dalnono.elnero.typing.serializer;

import com.dalnono.elnero.util.XmlSerializationException;

public class UnresolvedReferenceException extends XmlSerializationException
{
    public UnresolvedReferenceException()
    {
    }

    public UnresolvedReferenceException(String message)
    {
        super(message);
    }
}
