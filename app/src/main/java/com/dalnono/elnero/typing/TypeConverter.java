/*
 * Defines two-way conversion between a string and an object without a target class argument.
 */
package com.dalnono.elnero.typing;

public interface TypeConverter
{
    public String convert(Object object) throws IllegalArgumentException;
    public Object convert(String str) throws IllegalArgumentException;
}
