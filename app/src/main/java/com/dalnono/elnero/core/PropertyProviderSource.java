/*
 * Marks a type that hands out its PropertyBag through getProperties.
 */
package com.dalnono.elnero.core;

public interface PropertyProviderSource
{
    PropertyBag getProperties();
}
