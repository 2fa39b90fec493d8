/*
 * Builds metadata entries from archive paths and reports the folder and the "xml" extension those
 * entries use, a folder shared with icon image entries.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;
import com.dalnono.elnero.util.Args;

class IconMetadataEntryFactory implements EntryFactory<IconMetadataEntry> {

    @Override
    public IconMetadataEntry create(String path) {
        // A null path is rejected before any entry is built.
        Args.notNull(path, "path");
        return new IconMetadataEntry(path);
    }

    public String getFolderName() {
        return IconMetadataEntry.DEFAULT_FOLDER;
    }

    public String getExtension() {
        return IconMetadataEntry.EXTENSION;
    }
}
