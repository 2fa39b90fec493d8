/*
 * Event carrying the firing registry as its source and the affected spec. One instance goes to
 * every listener in a dispatch, so a spec set with setSpec is what later listeners see.
 */
package com.dalnono.elnero.typing.descriptor;

import java.util.EventObject;

public class RegistryEvent<T extends TypeSpec> extends EventObject {
    private T _spec;

    public RegistryEvent(SpecRegistry<T> source, T spec) {
        super(source);
        _spec = spec;
    }

    public SpecRegistry<T> getRegistry() {
        return (SpecRegistry)super.getSource();
    }

    public T getSpec() {
        return _spec;
    }

    public void setSpec(T spec) {
        _spec = spec;
    }
}
