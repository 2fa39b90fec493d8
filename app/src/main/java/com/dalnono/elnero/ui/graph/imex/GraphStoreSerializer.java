/*
 * Finds the one serializer implementation through the global Lookup and caches it in a static
 * field. Callers use it to write a graph store into an archive, update a backup, or read a store
 * back.
 */
package com.dalnono.elnero.ui.graph.imex;

import com.dalnono.elnero.archive.mtz.ElneroArchiveReader;
import com.dalnono.elnero.archive.mtz.ElneroArchiveWriter;
import com.dalnono.elnero.archive.mtz.ElneroBackupWriter;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;

import org.openide.util.Lookup;

/**
 * Reads and writes a graph store to and from a Elnero archive. The implementation is found
 * through the global Lookup.
 */
public abstract class GraphStoreSerializer {
    private static GraphStoreSerializer _instance;
    
    /**
     * Synchronized so that concurrent first calls run a single lookup. If no implementation is
     * found, nothing is cached, so every call throws IllegalStateException until one is
     * registered.
     */
    public static synchronized GraphStoreSerializer getDefault(){
        if(_instance == null){
            _instance = Lookup.getDefault().lookup(GraphStoreSerializer.class);
            if(_instance == null){
                throw new IllegalStateException("Graph Store Serializer instance not found.");
            }
        }
        return _instance;
    }
    
    public abstract void write(ElneroArchiveWriter writer, GraphID graphID) throws GraphStoreException;
    
    public abstract void updateBackup(ElneroBackupWriter writer, GraphID graphID) throws GraphStoreException;
    
    public abstract GraphStore read(ElneroArchiveReader reader, GraphID graphID) throws GraphStoreException;
    
    public abstract GraphStore readData(ElneroArchiveReader reader, GraphID graphID) throws GraphStoreException;
}
