/*
 * Abstract base for pluggable readers that build discovery items of type T from an archive, with
 * implementations found through the default Lookup.
 */
package com.dalnono.elnero.archive.mtz.discover;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryItems;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collection;

import org.openide.util.Lookup;

public abstract class MtzDiscoveryProvider<T extends DiscoveryItems> {


    public static synchronized Collection<MtzDiscoveryProvider> getAll() {
        Collection<? extends MtzDiscoveryProvider> providers = Lookup.getDefault().lookupAll(MtzDiscoveryProvider.class);
        // Copies the lookup result into a new list, so callers get a collection separate from the
        // Lookup's own result.
        return new ArrayList<>(providers);
    }

    public abstract T read(DiscoveryContext context, ElneroArchiveReader reader) throws IOException;
    /**
     * No-op by default, so subclasses override it only if they have something to release.
     */
    public void cleanup() { }
}
