/*
 * Archive entry for an arbitrary file kept under "Files". On reading, its content is handed to the
 * default FileStore, and the file is identified afterwards by the FileStoreID that read returns.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.util.FileStore;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class FileStoreFileEntry extends FileEntry<FileStoreID>
{
    public static final String DefaultFolder = "Files";
    public static final String Type = "file";

    public FileStoreFileEntry(FileStoreID id)
    {
        super(id, DefaultFolder + id.getSubfolder(), id.getFilename());
    }

    public FileStoreFileEntry(String entryName)
    {
        super(entryName);
    }

    @Override
    protected FileStoreID read(InputStream is) throws IOException
    {
        // The last path component, e.g. "a.pdf" from "Files/docs/a.pdf", becomes the store file
        // name and the ID's filename; for that entry the subfolder below is "docs".
        String name = new File(getName()).getName();
        // Drops "Files/" from the folder; empty if the entry sits directly in Files with no
        // subfolder.
        String folder = getFolder();
        String subfolder = folder.length() > DefaultFolder.length() ? folder.substring(DefaultFolder.length() + 1) : "";
        // The integer id comes back from the store's add call and is what getFile later uses to
        // fetch the file.
        int id = FileStore.getDefault().add(is, name);
        return new FileStoreID(id, subfolder, name);
    }

    /**
     * Looks the file up by the id held in getData(), so it needs an entry built from a
     * FileStoreID; name-only entries carry no data.
     */
    @Override
    public File getFile() throws IOException
    {
        return FileStore.getDefault().get(getData().getId());
    }
}
