package com.dalnono.elnero.find.files;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

/**
 * Lists the graph files under a folder that a find-in-files request searches. The implementation
 * is found through the global Lookup.
 */
public abstract class FileSearchProvider {
    private static FileSearchProvider _instance;

    /**
     * The first instance found is kept for the life of the process. Until one is registered, every
     * call throws.
     */
    public static synchronized FileSearchProvider getDefault(){
        if(_instance == null){
            _instance = Lookup.getDefault().lookup(FileSearchProvider.class);
            if(_instance == null){
                throw new IllegalStateException("File Search Provider instance not found.");
            }
        }
        return _instance;
    }

    /**
     * Returns the files in the folder whose extension is one of ext (without the dot), from
     * sub-folders too when recursive; with archive set only archive files are kept.
     */
    public abstract List<FileObject> getFiles(FileObject folder, String[] ext, boolean archive, boolean recursive, FindInFilesCallback callback, AtomicBoolean cancelled);
}
