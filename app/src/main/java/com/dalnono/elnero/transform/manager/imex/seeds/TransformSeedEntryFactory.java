package com.dalnono.elnero.transform.manager.imex.seeds;

import com.dalnono.elnero.archive.mtz.EntryFactory;

/**
 * Constructor for TransformSeedEntry from a path in the .mtz archive.
 *
 * @see TransformSeedEntry
 * @see EntryFactory
 *
 */
public class TransformSeedEntryFactory implements EntryFactory<TransformSeedEntry> {
    public TransformSeedEntry create(String path) {
        // Builds an entry for each archive path found by the reader.
        return new TransformSeedEntry(path);
    }

    public String getFolderName() {
        // These two values must match TransformSeedEntry so the reader finds the seed entries.
        return TransformSeedEntry.DefaultFolder;
    }

    public String getExtension() {
        return TransformSeedEntry.Type;
    }
}
