/*
 * Creates hub seed entries from archive paths and tells the archive which folder and extension
 * belong to them, using the constants of HubSeedDescriptorEntry.
 */
package com.dalnono.elnero.seeds.ui.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class HubSeedDescriptorEntryFactory implements EntryFactory<HubSeedDescriptorEntry> {

    @Override
    public HubSeedDescriptorEntry create(String path) {
        return new HubSeedDescriptorEntry(path);
    }

    @Override
    public String getFolderName() {
        return HubSeedDescriptorEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return HubSeedDescriptorEntry.Type;
    }
}
