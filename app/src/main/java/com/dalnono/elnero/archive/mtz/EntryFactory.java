/*
 * Supplies the folder prefix and extension that ElneroArchive matches against, and builds entries
 * from paths.
 */
package com.dalnono.elnero.archive.mtz;

public interface EntryFactory<T extends Entry> {
    String getFolderName();
    String getExtension();
    T create(String name);
}
