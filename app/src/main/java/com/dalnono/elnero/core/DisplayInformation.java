package com.dalnono.elnero.core;

/**
 * A name and text shown with a part (for example transform output shown in the detail view).
 */
public class DisplayInformation
{
    private final String _name;
    private final String _value;

    /**
     * The detail view groups entries with equal names and inserts the value as markup.
     */
    public DisplayInformation(String name, String value)
    {
        _name = name;
        _value = value;
    }

    public String getName()
    {
        return _name;
    }

    public String getValue()
    {
        return _value;
    }
}
