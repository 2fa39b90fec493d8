/*
 * Ties a SpecFactory, whose createInstance overloads take either a spec or a type name and return
 * a TypedPropertyBag subtype, to one SpecRegistry of the same spec type that is given once at
 * construction.
 */
package com.dalnono.elnero.entity.registry;

import com.dalnono.elnero.core.TypedPropertyBag;
import com.dalnono.elnero.typing.descriptor.SpecFactory;
import com.dalnono.elnero.typing.descriptor.SpecRegistry;
import com.dalnono.elnero.typing.descriptor.TypeInstantiationException;
import com.dalnono.elnero.typing.descriptor.TypeSpec;

/**
 * Spec factory that holds the registry it was built with.
 */
class RegistrySpecFactory<TSpec extends TypeSpec, TInstance extends TypedPropertyBag> extends SpecFactory<TSpec, TInstance>{
    private SpecRegistry<TSpec> _registry;
    
    /**
     * The registry reference is stored as passed, with no null check, so later changes to that
     * registry are visible through this factory.
     */
    public RegistrySpecFactory(SpecRegistry<TSpec> registry){
        _registry = registry;
    }
    
    @Override
    public TInstance createInstance(TSpec spec, boolean generateId, boolean logErrors) throws TypeInstantiationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    public TInstance createInstance(String typeName, boolean generateId, boolean logErrors) throws TypeInstantiationException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

}
