package com.dalnono.elnero.seeds.api.registry;

import com.dalnono.elnero.seeds.api.HubSeeds;

import org.openide.util.Lookup;

/**
 * Source of the hub item list; the implementation registered in the global Lookup is used.
 */
public abstract class HubProvider {
    /**
     * With none registered, a provider for which the hub is never reachable.
     */
    public static HubProvider getDefault() {
        // Looked up on every call and not cached.
        HubProvider provider = Lookup.getDefault().lookup(HubProvider.class);
        // When none is registered, each call makes a new fallback.
        return provider != null ? provider : new HubProvider() {
            @Override
            public HubSeeds getHubSeeds() {
                return null;
            }
        };
    }

    /**
     * The hub items, or null when the hub cannot be reached.
     */
    public abstract HubSeeds getHubSeeds();
}
