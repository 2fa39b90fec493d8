/*
 * Raised when an error reply is read in place of form data; its message holds the joined error
 * texts.
 */
package com.dalnono.elnero.typing.editing.inputform;

import com.dalnono.elnero.util.XmlSerializationException;

public class InputFormException extends XmlSerializationException
{
    public InputFormException(String msg)
    {
        super(msg);
    }
}
