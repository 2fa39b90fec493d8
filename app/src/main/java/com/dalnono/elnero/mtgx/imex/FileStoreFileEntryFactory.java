/*
 * Creates FileStoreFileEntry objects for the paths the archive reader finds under
 * Files/<graphName>; getExtension returns null instead of a suffix.
 */
package com.dalnono.elnero.mtgx.imex;

import com.dalnono.elnero.archive.mtz.EntryFactory;

public class FileStoreFileEntryFactory implements EntryFactory<FileStoreFileEntry>{
    private String _graphName;
    
    public FileStoreFileEntryFactory(String graphName) {
        this._graphName = graphName;
    }

    @Override
    public FileStoreFileEntry create(String path) {
        return new FileStoreFileEntry(path);
    }

    @Override
    public String getFolderName() {
        // For graph "G1" this gives "Files/G1".
        return FileStoreFileEntry.DefaultFolder + "/" + _graphName;
    }

    @Override
    public String getExtension() {
        return null;
    }
    
}
