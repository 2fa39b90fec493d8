package com.dalnono.elnero.runregistry;

import org.openide.util.Lookup;

/**
 * Single access point to all run providers: the registry is itself a RunProvider whose items are
 * those of every provider in the default Lookup.
 */
public abstract class RunRegistry implements RunProvider {
    private static RunRegistry _default;

    /**
     * A registry in the default Lookup is used if there is one, else the composite over all
     * providers.
     */
    public static synchronized RunRegistry getDefault() {
        // Looked up once and then cached. A registry added to the default Lookup later is not
        // picked up. Synchronized, so concurrent first calls get one instance.
        if (_default == null) {
            _default = Lookup.getDefault().lookup(RunRegistry.class);
            if (_default == null) {
                _default = new DefaulRunRegistry();
            }
        }
        return _default;
    }
}
