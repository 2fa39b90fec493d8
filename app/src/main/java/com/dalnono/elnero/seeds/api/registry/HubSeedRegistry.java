package com.dalnono.elnero.seeds.api.registry;

import com.dalnono.elnero.seeds.api.HubSeedDescriptor;
import com.dalnono.elnero.seeds.api.HubSeedUrl;
import com.dalnono.elnero.seeds.api.HubSeeds;
import com.dalnono.elnero.transform.descriptor.TransformDefinition;
import com.dalnono.elnero.transform.descriptor.TransformDescriptor;
import com.dalnono.elnero.transform.descriptor.TransformSeed;
import com.dalnono.elnero.transform.descriptor.TransformServerInfo;

import java.beans.PropertyChangeListener;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Set;

import org.openide.util.Lookup;

/**
 * The hub items (seeds) known to this installation, and the transform seeds they were installed
 * as.
 */
public abstract class HubSeedRegistry {
    private static HubSeedRegistry _default;

    /**
     * The implementation registered in the global Lookup; null when none is.
     */
    public static synchronized HubSeedRegistry getDefault() {
        // The lookup result is cached once found; while none is registered, every call looks
        // again.
        if (_default == null) {
            _default = Lookup.getDefault().lookup(HubSeedRegistry.class);
        }
        return _default;
    }

    public abstract boolean isOnline();

    public abstract HubSeeds getSeeds(boolean refresh);

    public abstract void addSeed(HubSeedDescriptor seed);

    public abstract void removeSeed(HubSeedDescriptor seed, boolean removeTransformSeed);

    public abstract void removeSeeds(Collection<HubSeedDescriptor> descriptors, boolean removeTransformSeed);

    public abstract TransformSeed getTransformSeed(HubSeedDescriptor seed);

    /**
     * The transform seeds of the item's granted URLs; this registry keeps one seed an item.
     */
    public List<TransformSeed> getTransformSeeds(HubSeedDescriptor seed) {
        TransformSeed transformSeed = getTransformSeed(seed);
        // Zero or one element, empty when getTransformSeed gives null; both kinds of result are
        // immutable.
        return transformSeed == null ? Collections.emptyList() : Collections.singletonList(transformSeed);
    }

    public abstract HubSeedDescriptor getHubSeed(String url);

    /**
     * The item that holds the first of these URLs that any item holds.
     */
    public HubSeedDescriptor getHubSeed(List<HubSeedUrl> urls) {
        // URLs are tried in list order, so the first hit wins; an empty list gives null.
        for (HubSeedUrl url : urls) {
            HubSeedDescriptor seed = getHubSeed(url.getUrl());
            if (seed != null) {
                return seed;
            }
        }
        return null;
    }

    public abstract HubSeedDescriptor getHubSeed(TransformSeed oldStyleSeed);

    public abstract List<HubSeedDescriptor> getHubSeeds(TransformDescriptor transform);

    public abstract List<HubSeedDescriptor> getHubSeeds(TransformServerInfo server);

    public abstract Set<TransformServerInfo> getServers(HubSeedDescriptor seed);

    public abstract Set<TransformDefinition> getTransforms(HubSeedDescriptor seed);

    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
}
