/*
 * Extension point: getAll collects every implementation registered in the default Lookup, and each
 * one can remove a seed's resources on uninstall.
 */
package com.dalnono.elnero.seeds.api;

import java.util.Collection;

import org.openide.util.Lookup;

public abstract class HubSeedResources {
    public static Collection<? extends HubSeedResources> getAll() {
        return Lookup.getDefault().lookupAll(HubSeedResources.class);
    }
    
    public abstract void uninstall(HubSeedDescriptor desc);
}
