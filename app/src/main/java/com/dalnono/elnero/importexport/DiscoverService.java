/*
 * Pluggable discovery service; getDefault returns the first registered one from the default
 * lookup, or null if there is none.
 */
package com.dalnono.elnero.importexport;

import org.openide.util.Lookup;

public abstract class DiscoverService {
    public abstract void discover();
    
    public static synchronized DiscoverService getDefault() {
        return Lookup.getDefault().lookup(DiscoverService.class);
    }
}
