/*
 * Produces loading entries that all unpack into one index folder, one for each archive path the
 * reader supplies.
 */
package com.dalnono.graph.store.serialize;

import com.dalnono.elnero.archive.mtz.EntryFactory;

import java.io.File;

public class IndexFileEntryFactory implements EntryFactory<IndexFileEntry>{
    private final String _archiveFolder;
    private final File _indexFolder;

    public IndexFileEntryFactory(String archiveFolder, File indexFolder) {
        _archiveFolder = archiveFolder;
        _indexFolder = indexFolder;
    }
    
    @Override
    public IndexFileEntry create(String archivePath) {
        return new IndexFileEntry(archivePath, _indexFolder);
    }

    /**
     * Returns the archive folder given at construction; create does not use it.
     */
    public String getFolderName() {
        return _archiveFolder;
    }

    public String getExtension() {
        return null;
    }
    
}
