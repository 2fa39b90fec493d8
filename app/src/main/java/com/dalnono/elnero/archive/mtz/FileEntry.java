/*
 * Entry whose content comes from a file on disk. Writing copies the file named by getFile to the
 * output stream, and ElneroArchiveWriter's ZipFile mode adds that file directly. Reading back into
 * data is not supported and throws.
 */
package com.dalnono.elnero.archive.mtz;

import com.dalnono.elnero.util.FileUtilities;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class FileEntry<T> extends Entry<T>{
    public FileEntry(T data, String folder, String name) {
        super(data, folder, name);
    }

    public FileEntry(T data, String folder, String name, String displayName) {
        super(data, folder, name, displayName);
    }
    
    public FileEntry(String name) {
        super(name);
    }
    
    /**
     * May be called more than once per write, once by write and once by ElneroArchiveWriter, so it
     * should return the same file each time.
     */
    public abstract File getFile() throws IOException;

    /**
     * Throws UnsupportedOperationException, which is unchecked, so it escapes the IOException
     * handling in ElneroArchiveReader.
     */
    @Override
    protected T read(InputStream is) throws IOException {
        throw new UnsupportedOperationException("Not supported yet.");
    }

    @Override
    protected void write(T data, OutputStream os) throws IOException {
        File file = getFile();
        FileUtilities.copy(file, os);
    }
}
