package com.dalnono.elnero.find.files;

import java.io.IOException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.openide.filesystems.FileObject;
import org.openide.util.Lookup;

/**
 * Searches one graph file for the find-in-files input. The implementation is found through the
 * global Lookup.
 */
public abstract class FindInFileSearcher {
    private static FindInFileSearcher _instance;

    /**
     * The lookup happens once. Later changes to the global Lookup are not seen, and each call
     * throws while nothing is registered.
     */
    public static synchronized FindInFileSearcher getDefault(){
        if(_instance == null){
            _instance = Lookup.getDefault().lookup(FindInFileSearcher.class);
            if(_instance == null){
                throw new IllegalStateException("Find In File Searcher instance not found.");
            }
        }
        return _instance;
    }

    /**
     * Returns the matches found in the file, or null when there are none or the search was
     * cancelled.
     */
    public abstract FindInFilesResult find(FileObject file, FindInFilesInput input, FindInFilesCallback callback, AtomicBoolean cancelled) throws IOException;
}
