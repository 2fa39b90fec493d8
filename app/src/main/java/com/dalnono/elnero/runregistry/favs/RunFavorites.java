package com.dalnono.elnero.runregistry.favs;

import com.dalnono.elnero.runregistry.RunProvider;
import com.dalnono.elnero.runregistry.item.RunnableItem;

import java.util.List;

import org.openide.util.Lookup;

/**
 * Collects the favorite items of every run provider; each provider hands over its current
 * favorites whenever it rebuilds its items.
 */
public abstract class RunFavorites {

    public static RunFavorites getDefault() {
        // Not cached; each call asks Lookup again. Returns null when no implementation is
        // registered.
        return Lookup.getDefault().lookup(RunFavorites.class);
    }

    /**
     * Replaces the favorites previously set for this provider.
     */
    public abstract void setFavorites(RunProvider runProvider, List<RunnableItem> items);
}
