/*
 * Keeps copies of files under integer ids, reached through a global instance created on first use.
 * That instance prefers a Lookup-registered implementation and otherwise falls back to a store in
 * a cache subdirectory. Files are added by copying or streaming them to a path no existing file
 * occupies. The returned id is then used for get, size, removal and relative-path calls.
 */
package com.dalnono.elnero.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.openide.modules.Places;
import org.openide.util.Lookup;

/**
 * A store to keep files.
 */
public abstract class FileStore
{
    private static FileStore _instance;
    
    /**
     * Get the global instance of the file store.
     * @return The global instance.
     */
    public static FileStore getDefault()
    {
        if(_instance == null)
        {
            _instance = Lookup.getDefault().lookup(FileStore.class);
            if(_instance == null)
            {
                _instance = new DefaultFileStore();
                // Only the fallback store is cleared at creation, before any file is added; a
                // store found through Lookup is used as is.
                _instance.clear();
            }
        }
        return _instance;
    }
    
    public abstract int add(File file) throws IOException;
    public abstract int add(InputStream is, String filename) throws IOException;
    public abstract File getDir();

    public abstract File get(int decoratorFileId) throws FileNotFoundException;

    public abstract long getSize(int id);

    public abstract void remove(int id);
    public abstract void clear();

    public abstract String getRelativePath(int fileID) throws FileNotFoundException;

    public static class DefaultFileStore extends FileStore
    {
        private final Map<Integer, File> _files;
        private final File _tempDir;
        /**
         * Last id issued: ids start at 1, and neither remove nor clear resets the counter, so ids
         * are not reused.
         */
        private int _counter = 0;

        public DefaultFileStore()
        {
            _tempDir = Places.getCacheSubdirectory("Files");
            _files = new HashMap<>();
        }
        
        @Override
        public int add(File sourceFile) throws IOException
        {
            File destFile = getUniqueTempPath(sourceFile.getName());

            FileUtilities.copyFile(sourceFile, destFile);            
            
            // The pre-increment makes the first id 1, and the stored key equals the returned id.
            _files.put(++_counter, destFile);
            return _counter;
        }

        @Override
        public int add(InputStream is, String filename) throws IOException
        {
            File destFile = getUniqueTempPath(filename);

            FileUtilities.writeTo(is, destFile);
            
            _files.put(++_counter, destFile);
            return _counter;
        }
        
        private File getUniqueTempPath(String filename) {
            File destFile = null;
            String ext = FileUtilities.getFileExtensionCommonsIO(filename);
            
            //construct filename (Filtered)
            String newFilename = FileUtilities.replaceIllegalCharsForPandora(
                FileUtilities.getFileNameWithoutExtension(filename));
            // For "report.pdf" the name becomes the filtered "report" plus ".pdf"; a name without
            // an extension gets no trailing dot.
            newFilename += (StringUtilities.isNullOrEmpty(ext)) ? "" : "." + ext;

            //make sure existing files don't get overwritten
            int subFolderNum = 0;
            // Tries the store directory first, then numbered subfolders 1, 2 and so on, creating
            // each one, until the path is free. For example, a second "a.txt" lands in
            // Files/1/a.txt.
            do {
                File dir = (subFolderNum <= 0) ? _tempDir : new File(_tempDir, Integer.toString(subFolderNum));                        
                dir.mkdirs();
                
                destFile = new File(dir, newFilename);
                subFolderNum++;
            } while (destFile.exists());
            
            return destFile;
        }

        @Override
        public File getDir()
        {
            return _tempDir;
        }
        
        @Override
        public File get(int id) throws FileNotFoundException
        {
            // An unknown id yields null rather than an exception.
            return _files.get(id);
        }

        @Override
        public long getSize(int id)
        {
            // An unknown id makes this throw NullPointerException.
            return (_files.get(id)).length();
        }

        @Override
        public void remove(int id)
        {
            // The disk copy is deleted before the mapping is dropped.
            _files.get(id).delete();
            _files.remove(id);
        }

        @Override
        public final void clear()
        {
            FileUtilities.delete(_tempDir);
        }

        @Override
        public String getRelativePath(int fileID) throws FileNotFoundException
        {
            File file = get(fileID);
            String path = file.getAbsolutePath();

            String prefix = _tempDir.getAbsolutePath();
            // Strips the store directory prefix but keeps the leading separator, so a.txt in
            // subfolder 1 yields "/1/a.txt" on Unix-style paths.
            String relPath = path.substring(prefix.length());
            
            return relPath;
        }
    }
}
