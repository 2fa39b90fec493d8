/*
 * Callbacks that SpecRegistry invokes on the calling thread when a spec is added, removed or
 * updated.
 */
package com.dalnono.elnero.typing.descriptor;

import java.util.EventListener;

public interface RegistryListener<T extends TypeSpec> extends EventListener {
    void typeAdded(RegistryEvent<T> event);

    void typeRemoved(RegistryEvent<T> event);

    void typeUpdated(RegistryEvent<T> event);
}
