/*
 * Pluggable sources of discovery items: getAll gathers every implementation registered in the
 * default Lookup, each fetches items from a JSON discovery context, and subclasses may override
 * the no-op cleanup.
 */
package com.dalnono.elnero.json.discovery;

import com.dalnono.elnero.discovery.DiscoveryItems;

import java.util.ArrayList;
import java.util.Collection;

import org.openide.util.Lookup;

public abstract class JsonDiscoveryProvider<T extends DiscoveryItems> {

    @SuppressWarnings("unchecked")
    public static synchronized Collection<JsonDiscoveryProvider> getAll() {
        Collection<? extends JsonDiscoveryProvider> providers = Lookup.getDefault().lookupAll(JsonDiscoveryProvider.class);
        // Copying into a new list gives callers a mutable collection separate from the Lookup
        // result.
        return new ArrayList<JsonDiscoveryProvider>(providers);
    }

    public abstract T fetch(JsonDiscoveryContext context);

    public void cleanup() {}
}
