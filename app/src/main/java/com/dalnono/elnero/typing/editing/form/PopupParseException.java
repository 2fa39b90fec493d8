package com.dalnono.elnero.typing.editing.form;

/**
 * Exception thrown when parsing a popup value fails.
 */
public class PopupParseException extends Exception
{
    /**
     * Checked exception.
     */
    public PopupParseException()
    {
    }
    
    public PopupParseException(String message)
    {
        super(message);
    }
}
