/*
 * Lets the archive reader create empty GlobalInputEntry instances for reading. The folder and
 * extension it reports come from GlobalInputEntry's constants, so reading and writing use the same
 * location.
 */
package com.dalnono.elnero.tx.inputs.global.ui.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class GlobalInputEntryFactory
        implements EntryFactory<GlobalInputEntry> {
    public GlobalInputEntryFactory() {
    }

    @Override
    public GlobalInputEntry create(String extension) {
        return new GlobalInputEntry(extension);
    }

    @Override
    public String getFolderName() {
        return GlobalInputEntry.DefaultFolder;
    }

    @Override
    public String getExtension() {
        return GlobalInputEntry.Type;
    }
}
