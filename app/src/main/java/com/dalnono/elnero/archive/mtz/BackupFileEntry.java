/*
 * Wraps a File as an entry whose getFile returns that same file, so FileEntry.write copies its
 * bytes unchanged.
 */
package com.dalnono.elnero.archive.mtz;

import java.io.File;
import java.io.IOException;

public class BackupFileEntry extends FileEntry<File> {
    public BackupFileEntry(File data, String folder, String filename) {
        super(data, folder, filename);
    }

    @Override
    public File getFile() throws IOException {
        return getData();
    }

}
