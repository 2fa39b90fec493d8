/*
 * Discovers machines inside an archive found by the MTZ discovery mechanism, reading them with
 * MachineImporter so their attribute entries are applied. Merging, installing and cleanup go to a
 * delegate, which records installed machines per seed URL in state shared with the other
 * providers.
 */
package com.dalnono.elnero.automation.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.discover.MtzDiscoveryProvider;
import com.dalnono.elnero.discovery.DiscoveryContext;
import com.dalnono.elnero.discovery.DiscoveryProvider;

import java.io.IOException;

public class MachineMtzDiscoveryProvider extends MtzDiscoveryProvider<MachinesDiscoveryItems> implements DiscoveryProvider<MachinesDiscoveryItems> {

    private final MachineDiscoveryProviderDelegate delegate = new MachineDiscoveryProviderDelegate(this);

    @Override
    public MachinesDiscoveryItems read(DiscoveryContext ctx, ElneroArchiveReader zipReader) throws IOException {
        MachineImporter importer = new MachineImporter();
        // The discovery context is kept on the items so that apply can read its seed URL later.
        return new MachinesDiscoveryItems(this, importer.read(zipReader), ctx);
    }

    @Override
    public void apply(MachinesDiscoveryItems machines) {
        delegate.apply(machines);
    }

    @Override
    public void cleanup() {
        delegate.cleanup();
    }

    @Override
    public MachinesDiscoveryItems getNewAndMerged(MachinesDiscoveryItems items) {
        return delegate.getNewAndMerged(items);
    }

}
