/*
 * Defines two-way conversion between strings and objects of a given class, with unconvertible
 * input reported by IllegalArgumentException.
 */
package com.dalnono.elnero.typing;

public interface StringConverter
{
    public Object convertFrom(String str, Class type) throws IllegalArgumentException;
    public String convertTo(Object object, Class type) throws IllegalArgumentException;
}
