/*
 * Describes a machine's input: the entity types it supports and whether a given payload satisfies
 * it.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.transform.descriptor.InheritedTypesProvider;

public interface MachineInput {
    boolean continueCheck();
    boolean isSatisfiedByAny(AutomationContext ctx, Payload initial, InheritedTypesProvider inheritedTypesProvider);
    String[] getSupportedEntityTypes();
}
