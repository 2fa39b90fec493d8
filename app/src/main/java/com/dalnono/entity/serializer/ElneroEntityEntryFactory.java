package com.dalnono.entity.serializer;

import com.dalnono.elnero.archive.mtz.EntryFactory;

/**
 * Builds entity entries from stored paths. The folder and extension must match ElneroEntityEntry
 * so that written entries can be found again.
 */
public class ElneroEntityEntryFactory implements EntryFactory<ElneroEntityEntry> {
    @Override
    public ElneroEntityEntry create(String name) {
        return new ElneroEntityEntry(name);
    }
    
    public String getFolderName() {
        return ElneroEntityEntry.DefaultFolder;
    }

    public String getExtension() {
        return ElneroEntityEntry.Type;
    }
}
