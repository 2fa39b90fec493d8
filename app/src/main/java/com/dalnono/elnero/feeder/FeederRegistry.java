/*
 * Resolves one shared registry lazily: a Lookup-provided implementation wins, otherwise the
 * default one is built and cached.
 */
package com.dalnono.elnero.feeder;

import java.util.List;

import org.openide.util.Lookup;

public abstract class FeederRegistry {
    private static FeederRegistry _default;
    
    /**
     * Synchronized so concurrent first calls cannot resolve twice; after the first call the cached
     * instance is returned without consulting Lookup again.
     */
    public synchronized static FeederRegistry getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(FeederRegistry.class);
            if(_default == null)
            {
                _default = new DefaultFeederRegistry();
            }
        }
        return _default;
    }

    public abstract List<Feeder> getFeeders();
}
