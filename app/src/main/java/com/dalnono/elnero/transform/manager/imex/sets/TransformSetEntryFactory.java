package com.dalnono.elnero.transform.manager.imex.sets;

import com.dalnono.elnero.archive.mtz.EntryFactory;

/**
 * Constructor for TransformSetEntry from a path in the .mtz archive.
 *
 * @see TransformSetEntry
 * @see EntryFactory
 *
 */
public class TransformSetEntryFactory implements EntryFactory<TransformSetEntry> {
    public TransformSetEntry create(String entryPath) {
        // Builds an entry for each archive path found by the reader.
        return new TransformSetEntry(entryPath);
    }

    public String getFolderName() {
        // These two values must match TransformSetEntry so the reader finds the set entries.
        return TransformSetEntry.DefaultFolder;
    }

    public String getExtension() {
        return TransformSetEntry.Type;
    }
}
