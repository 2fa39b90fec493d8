/*
 * Builds icon image entries from archive paths and reports the "Icons" folder and the "png"
 * extension those entries use.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class IconRegistryIconFactory implements EntryFactory<IconRegistryIconEntry> {

    @Override
    public IconRegistryIconEntry create(String path) {
        // Passes the path on without checking it.
        return new IconRegistryIconEntry(path);
    }

    public String getFolderName() {
        return IconFileEntry.DEFAULT_FOLDER;
    }

    public String getExtension() {
        return "png";
    }
}
