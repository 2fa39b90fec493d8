/*
 * Abstract factory that builds instances either by type name or from a spec, with flags for
 * generating an ID and initializing.
 */
package com.dalnono.elnero.typing.descriptor;

public abstract class SpecFactory<TSpec, TInstance> {
    public abstract TInstance createInstance(String typeName, boolean generateId, boolean initialize) throws TypeInstantiationException;

    public abstract TInstance createInstance(TSpec spec, boolean generateId, boolean initialize) throws TypeInstantiationException;
}
