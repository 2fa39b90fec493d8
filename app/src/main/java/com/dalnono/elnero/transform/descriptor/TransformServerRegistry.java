/*
 * Declares the repository of transform servers: lookup by name or URL, adding, removing, and
 * keeping track of the seed URLs each server came from. getDefault finds the implementation
 * through the global Lookup on every call and fails with IllegalStateException when none is
 * registered. All other behavior is left to that implementation.
 */
package com.dalnono.elnero.transform.descriptor;

import com.dalnono.elnero.util.FastURL;
import com.dalnono.elnero.util.repository.AbstractRepository;

import java.util.Collection;
import java.util.Map;
import java.util.Set;

import org.openide.util.Lookup;

public abstract class TransformServerRegistry extends AbstractRepository {
    public static TransformServerRegistry getDefault() {
        // Looked up anew each time, with no caching here.
        TransformServerRegistry registry = Lookup.getDefault().lookup(TransformServerRegistry.class);
        if(registry == null)
            throw new IllegalStateException("Transform Server Registry not found");

        return registry;
    }

    public abstract Set<TransformServerInfo> findServers(String name, boolean exact);
    public abstract boolean exists(String url, boolean equal);
    
    public abstract void put(TransformServerInfo item);
    /**
     * Lookup by the server's own URL, while getBySeedUrl goes through the seed URL string.
     */
    public abstract TransformServerInfo get(FastURL url);
    public abstract TransformServerInfo getBySeedUrl(String seedUrl);
    public abstract boolean exists(FastURL url);
    public abstract Collection<TransformServerInfo> getAll();

    public abstract void remove(FastURL url);
    public abstract void removeSeedUrl(String seedUrl);
    public abstract void updateSeedUrl(String oldSeedUrl, String newSeedUrl);
    /**
     * Drops seed URLs no transform seed has any more (keeping granted custom hub items), and servers
     * left without seeds; true when a server was removed.
     */
    public abstract boolean removeMissingSeeds(Map<String, Boolean> grantedHubSeedUrlsIsFromCustomHubItemMap);
}
