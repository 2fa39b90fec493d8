/*
 * Combines TypedPropertyBag and DisplayInformationProvider for sources, adding no members of its
 * own.
 */
package com.dalnono.elnero.core;

public interface ElneroSource extends TypedPropertyBag, DisplayInformationProvider
{
}
