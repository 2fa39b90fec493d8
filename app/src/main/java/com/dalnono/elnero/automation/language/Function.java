/*
 * A sequence of statements whose name is its builder value.
 */
package com.dalnono.elnero.automation.language;

public class Function extends SequentialStructure
{
    public String getName()
    {
        return getValue() == null ? null : getValue().toString();
    }
}
