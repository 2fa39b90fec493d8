/*
 * Works out where graph stores keep files on disk. Ordinary graphs get a per-graph folder under
 * the application cache directory, and the clipboard graph gets a folder under the system temp
 * directory. Both folders can be deleted on request.
 */
package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.util.FileUtilities;
import com.dalnono.elnero.util.Version;

import java.io.File;

import org.openide.modules.Places;

public class GraphStoreCache {
    private final static String CACHE_DIR_NAME = "GraphStores";
    private static File _cacheDir;
    private static File _clipboardDir;
        
    public static synchronized File get(){
        if(_cacheDir == null){
            _cacheDir = Places.getCacheSubdirectory(CACHE_DIR_NAME);
        }
        return _cacheDir;
    }
    
    public static synchronized File getClipboard(){
        if(_clipboardDir == null){
            String tempDir = System.getProperty("java.io.tmpdir");
            // The folder name is the capitalised application name followed by Clipboard.
            _clipboardDir = new File(tempDir, Version.getCurrent().getAppnameCapital() + "Clipboard");
        }

        return _clipboardDir;
    }

    public static File get(GraphID graphID) {
        File file;
        // The clipboard ID is the only one routed outside the cache directory. Any other ID uses
        // its toString as the folder name.
        if(ClipboardGraphID.get().equals(graphID)){
            file = getClipboard();
        }else{
            file = new File(get(), graphID.toString());
        }
        return file;
    }
    
    public synchronized static void clear(GraphID graphID){
        FileUtilities.delete(get(graphID));
    }

    public synchronized static void clear(){
        FileUtilities.delete(get());
    }
}
