/*
 * Keeps one process-wide file system through a static setter and getter, and has subclasses open
 * read and write streams for a given File.
 */
package org.openide.filesystems;

import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;

public abstract class ExposedFileSystem {
    /**
     * Null until setInstance runs, so getInstance returns null before then; each later setInstance
     * call replaces the previous instance.
     */
    private static ExposedFileSystem INSTANCE;
    
    public static void setInstance(ExposedFileSystem fileSystem) {
        INSTANCE = fileSystem;
    }
    
    public static ExposedFileSystem getInstance() {
        return INSTANCE;
    }
    
    
    public abstract InputStream getInputStream(File file) throws Exception;

    public abstract OutputStream getOutputStream(File file) throws Exception;
}
