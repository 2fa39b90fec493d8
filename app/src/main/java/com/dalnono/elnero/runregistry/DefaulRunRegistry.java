/*
 * Merges every RunProvider found in the default Lookup into one registry and passes each call on
 * to all of them, in the order RunProviderComparator gives at construction. Item lists are joined
 * in that order, filter text and listeners go to every provider, and the registry reports updating
 * while any provider is updating. The provider set is read once, so providers registered later are
 * never seen.
 */
package com.dalnono.elnero.runregistry;

import com.dalnono.elnero.core.EntityID;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.runregistry.item.RunProviderItem;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;

class DefaulRunRegistry extends RunRegistry {
    /**
     * Sorted array fixed at construction; when it is empty, getItems returns an empty list,
     * getFilterText returns "" and isUpdating returns false.
     */
    private final RunProvider[] _providers;

    public DefaulRunRegistry() {
        Collection<? extends RunProvider> providers = Lookup.getDefault().lookupAll(RunProvider.class);
        _providers = providers.toArray(new RunProvider[0]);
        // The sort sets the order used for joining items, for run calls and for listener
        // registration.
        java.util.Arrays.sort(_providers, new RunProviderComparator());
    }

    @Override
    public List<RunProviderItem> getItems(String component) {
        List<RunProviderItem> items = new ArrayList<RunProviderItem>();
        for (RunProvider provider : _providers) {
            // Items are appended in provider order: provider A with items a1, a2 and provider B
            // with b1 give [a1, a2, b1]; equal items from different providers are kept.
            items.addAll(provider.getItems(component));
        }
        return items;
    }

    @Override
    public void setFilterText(String component, String text) {
        for (RunProvider provider : _providers) {
            provider.setFilterText(component, text);
        }
    }

    @Override
    public String getFilterText(String component) {
        // Every provider is given the same text, so the first one answers for all.
        return _providers.length > 0 ? _providers[0].getFilterText(component) : "";
    }

    @Override
    public void run(List<RunProviderItem> items, GraphID graphID, Set<EntityID> entities) {
        // Every provider gets the same full item list, graph and entities; nothing is filtered by
        // which provider supplied an item.
        for (RunProvider provider : _providers) {
            provider.run(items, graphID, entities);
        }
    }

    @Override
    public boolean isUpdating() {
        for (RunProvider provider : _providers) {
            // Stops at the first provider still updating; the rest are not asked.
            if(provider.isUpdating())
                return true;
        }
        return false;
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        for (RunProvider provider : _providers) {
            // The same listener is attached to each provider, so it hears each one's events
            // separately; removePropertyChangeListener detaches it from all of them.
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
        // Constant 0, whatever the providers return.
        return 0;
    }
}
