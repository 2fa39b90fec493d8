/*
 * Anything that can report its Guid-based identifier.
 */
package com.dalnono.elnero.core;

public interface IdentityProvider<ID extends Guid> {
    public ID getID();
}
