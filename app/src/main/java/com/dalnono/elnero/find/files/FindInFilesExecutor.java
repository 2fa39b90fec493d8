package com.dalnono.elnero.find.files;

import org.openide.util.Lookup;

/**
 * Starts find-in-files requests in the background. The implementation is found through the
 * global Lookup.
 */
public abstract class FindInFilesExecutor {
    private static FindInFilesExecutor _instance;

    /**
     * Cached after the first successful lookup. It throws on every call until an implementation is
     * registered.
     */
    public static synchronized FindInFilesExecutor getDefault(){
        if(_instance == null){
            _instance = Lookup.getDefault().lookup(FindInFilesExecutor.class);
            if(_instance == null){
                throw new IllegalStateException("Find In Files Executor instance not found.");
            }
        }
        return _instance;
    }

    /**
     * Starts the search and returns at once; the callback hears of progress, results and the end.
     * The returned handle is what cancel takes.
     */
    public abstract Object find(FindInFilesInput input, FindInFilesCallback callback);

    /**
     * Takes the handle that find returned for the search to stop.
     */
    public abstract void cancel(Object handle);
}
