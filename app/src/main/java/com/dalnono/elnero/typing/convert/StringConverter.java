/*
 * Two-way contract turning text into a value of a given class and back.
 */
package com.dalnono.elnero.typing.convert;

public interface StringConverter
{
    Object convertFrom(String value, Class to) throws IllegalArgumentException;
    String convertTo(Object value, Class from) throws IllegalArgumentException;
}
