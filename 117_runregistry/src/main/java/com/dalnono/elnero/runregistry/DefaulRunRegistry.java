package com.dalnono.elnero.runregistry;

import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import org.openide.nodes.Node;
import org.openide.util.Lookup;

/**
 * Composite over every RunProvider in the default Lookup; each call is forwarded to all of them.
 */
class DefaulRunRegistry extends RunRegistry {
    private final RunProvider[] _providers;

    public DefaulRunRegistry() {
        // Providers are collected once here, so any registered after construction are never seen.
        Collection<? extends RunProvider> providers = Lookup.getDefault().lookupAll(RunProvider.class);
        _providers = providers.toArray(new RunProvider[0]);
        // Sorted once, so getItems concatenates provider items in this comparator order.
        java.util.Arrays.sort(_providers, new RunProviderComparator());
    }

    @Override
    public List<RunProviderItem> getItems() {
        List<RunProviderItem> items = new ArrayList<RunProviderItem>();
        for (RunProvider provider : _providers) {
            items.addAll(provider.getItems());
        }
        return items;
    }

    @Override
    public void run(List<RunProviderItem> items, Node[] context) {
        // Every provider gets the same full item list and context; nothing is filtered by which
        // provider supplied an item.
        for (RunProvider provider : _providers) {
            provider.run(items, context);
        }
    }

    @Override
    public boolean isUpdating() {
        for (RunProvider provider : _providers) {
            if(provider.isUpdating())
                return true;
        }
        return false;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // The listener is attached to each provider, so it is notified once per provider that
        // fires.
        for (RunProvider provider : _providers) {
            provider.addPropertyChangeListener(listener);
        }
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        for (RunProvider provider : _providers) {
            provider.removePropertyChangeListener(listener);
        }
    }

    @Override
    public int getPosition() {
        return 0;
    }
}
