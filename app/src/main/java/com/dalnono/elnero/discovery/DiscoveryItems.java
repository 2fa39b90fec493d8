/*
 * Base for a batch of discovered items that carries the provider that produced it and the
 * discovery context; subclasses supply a description, a count and the item names.
 */
package com.dalnono.elnero.discovery;

import java.util.Set;

public abstract class DiscoveryItems {

    private final DiscoveryProvider _provider;
    private final DiscoveryContext _context;

    public DiscoveryItems(DiscoveryProvider provider, DiscoveryContext context) {
        _provider = provider;
        _context = context;
    }

    public DiscoveryProvider getProvider() {
        return _provider;
    }

    public DiscoveryContext getContext() {
        return _context;
    }

    public abstract String getDescription();

    public abstract int size();

    public abstract Set<String> getItemNames();

    /**
     * A size of zero or below counts as empty.
     */
    public boolean isEmpty() {
        return size() <= 0;
    }
}
