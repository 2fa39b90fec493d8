/*
 * Discovers icons inside an archive. read runs a new IconImporter over the reader to collect
 * images and metadata into CategorizedIcons, then wraps them with this provider and the context.
 * Merging and applying go to an IconDiscoveryProvider delegate.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryProvider;

import java.io.IOException;

public class IconMtzDiscoveryProvider extends MtzDiscoveryProvider<IconDiscoveryItems> implements DiscoveryProvider<IconDiscoveryItems> {
    private final IconDiscoveryProvider delegate = new IconDiscoveryProvider();
    
    @Override
    public IconDiscoveryItems read(DiscoveryContext ctx, ElneroArchiveReader reader) throws IOException {
        // A new importer per call means the importer's synchronized methods do not serialise
        // separate reads.
        IconImporter importer = new IconImporter();
        return new IconDiscoveryItems(this, importer.readIcons(reader), ctx);
    }

    @Override
    public IconDiscoveryItems getNewAndMerged(IconDiscoveryItems items) {
        return delegate.getNewAndMerged(items);
    }

    @Override
    public void apply(IconDiscoveryItems items) {
        delegate.apply(items);
    }
}
