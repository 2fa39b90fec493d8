/*
 * Combines TypedPropertyBag and DisplayInformationProvider for relationships, adding no members of
 * its own.
 */
package com.dalnono.elnero.core;

public interface ElneroRelationship extends TypedPropertyBag, DisplayInformationProvider
{
}
