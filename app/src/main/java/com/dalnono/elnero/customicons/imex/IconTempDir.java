/*
 * Lazily resolves one shared "ImportIcons" temp directory, hands out random subdirectories inside
 * it for imported icon files, and deletes the whole directory tree on clear.
 */
package com.dalnono.elnero.customicons.imex;

import com.dalnono.elnero.util.FileUtilities;

import java.io.File;

import org.openide.util.Exceptions;

public class IconTempDir {
    private static final String TEMP_DIR = "ImportIcons";
    /**
     * Resolved on first use and then reused by every caller for the life of the class.
     */
    private static File _tempDir;

    public static void clear() {
        try {
            // clear resolves the directory like any other call, so later subdirectories are
            // created under the same path.
            File tempIconDir = get();
            FileUtilities.delete(tempIconDir);
        } catch (Exception e) {
            // Failures are printed rather than thrown, so callers of clear never see an exception.
            Exceptions.printStackTrace(e);
        }
    }

    public static File getRandomSubDir() {
        return FileUtilities.createRandomDir(get());
    }
    
    /**
     * Synchronized so that concurrent first calls resolve the directory only once.
     */
    private static synchronized File get() {
        if (_tempDir == null)
            _tempDir = FileUtilities.getTempDir(TEMP_DIR);
        return _tempDir;
    }
}
