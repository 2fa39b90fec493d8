package com.dalnono.elnero.typing.descriptor;

/**
 * {@code TSpec} type of the spec being used.
 * {@code TInstance} type of the instance being created.
 */
public abstract class SpecFactory<TSpec, TInstance>
{
    /**
     * Builds an instance from a spec; initialize selects whether the new instance is initialized.
     */
    public abstract TInstance createInstance(TSpec descriptor, boolean initialize) throws TypeInstantiationException;

    public abstract TInstance createInstance(String typeName, boolean initialize) throws TypeInstantiationException;

}
