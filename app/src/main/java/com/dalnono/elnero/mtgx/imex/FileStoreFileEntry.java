/*
 * Maps one archive file entry to a FileStore attachment. On write the file is placed under Files
 * plus its subfolder. On read the entry's stream is copied into the FileStore, and the result is a
 * FileStoreID holding the new store id, the subfolder and the bare filename.
 */
package com.dalnono.elnero.mtgx.imex;

import com.dalnono.elnero.archive.mtz.FileEntry;
import com.dalnono.elnero.util.FileStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileStoreFileEntry extends FileEntry<FileStoreID>{
    public static final String DefaultFolder = "Files";
    public static final String Type = "file";
    
    public FileStoreFileEntry(FileStoreID data) {
        super(data, DefaultFolder + data.getSubfolder(), data.getFilename());
    }
    
    public FileStoreFileEntry(String path) {
        super(path);
    }

    @Override
    protected FileStoreID read(InputStream is) throws IOException {
        String filename = new File(getName()).getName();
        // Strips "Files" and one separator from the folder, so folder "Files/G1/img" gives
        // subfolder "G1/img".
        String subfolder = getFolder().substring(DefaultFolder.length() + 1);
        
        int id = FileStore.getDefault().add(is, filename);
        
        return new FileStoreID(id, subfolder, filename);
    }
    
    public File getFile() throws IOException {
        return FileStore.getDefault().get(getData().getId());
    }
}
