/*
 * Turns a single index file into an archive entry. For saving, it wraps an existing file together
 * with its archive folder and name. For loading, it unpacks the entry's stream into a given index
 * folder and rejects any name that resolves outside that folder.
 */
package com.dalnono.graph.store.serialize;

import com.dalnono.elnero.archive.mtz.FileEntry;
import com.dalnono.elnero.util.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class IndexFileEntry extends FileEntry<File>{
    private File _indexFolder = null;

    public IndexFileEntry(File data, String folder, String name) {
        super(data, folder, name, name);
    }

    /**
     * This is the loading form; indexFolder is where read writes the unpacked file.
     */
    public IndexFileEntry(String archivePath, File indexFolder) {
        super(archivePath);
        
        _indexFolder = indexFolder;
    }

    public File getFile() throws IOException{
        return getData();
    }

    @Override
    protected File read(InputStream is) throws IOException {
        File indexFile = new File(_indexFolder, getFileName());
        checkInsideFolder(indexFile);
        FileUtilities.writeTo(is, indexFile);
        return indexFile;
    }

    /**
     * Canonical paths resolve ".." and links, so a name such as "../x" is rejected, and so is a
     * name that resolves to the folder itself. When no folder is set, the current directory serves
     * as the base.
     */
    private void checkInsideFolder(File indexFile) throws IOException {
        File base = (_indexFolder != null ? _indexFolder : new File("")).getCanonicalFile();
        File target = indexFile.getCanonicalFile();
        if (!target.toPath().startsWith(base.toPath()) || target.equals(base)) {
            throw new IOException("Archive entry is outside the index folder: " + getFileName());
        }
    }
}
