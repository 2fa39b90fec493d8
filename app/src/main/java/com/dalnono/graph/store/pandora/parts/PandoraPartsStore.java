/*
 * Manages the life cycle of two file-backed Pandora databases for one graph, one for entities and
 * one for links, placed under the graph's cache directory. open creates the directories and
 * connections, then hands both connections to the subclass's reader and writer. commit flushes the
 * writer, and close commits, closes both connections and clears the reader and writer. These
 * methods are synchronized, and commit and close do nothing unless open has run. Property change
 * listeners registered here share the PropertyChangeSupport that subclasses can pass on to their
 * writers.
 */
package com.dalnono.graph.store.pandora.parts;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.GraphStoreCache;
import com.dalnono.elnero.util.ExceptionUtilities;
import com.velnoren.pandora.PandoraConnection;
import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.lucene.PandoraLuceneFactory;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;

public abstract class PandoraPartsStore<Reader extends PandoraPartsReader, Writer extends PandoraPartsWriter> {    
    private static final boolean IN_MEMORY = false;
    
    private final GraphID _id;
    private final File _entitiesPath;
    private final File _linksPath;
    private PandoraConnection _entityConn;
    private PandoraConnection _linkConn;
    
    private final PropertyChangeSupport _changeSupport;

    public PandoraPartsStore(GraphID id) {
        _changeSupport = new PropertyChangeSupport(this);
        
        _id = id;
        
        // Paths are fixed at construction; the store-name methods run from this constructor, so
        // they must not depend on subclass instance fields, which are not assigned yet.
        File cacheDir = new File(GraphStoreCache.get(id), "Graphs/Graph1");
        _entitiesPath = new File(cacheDir, getEntityStoreName());
        _linksPath = new File(cacheDir, getLinkStoreName());
    }

    protected abstract String getEntityStoreName();
    protected abstract String getLinkStoreName();
    
    /**
     * open and close fetch these on each call, so they should return the same instances every
     * time, or handles set on one object would never be cleared on another.
     */
    protected abstract Reader getReader();
    protected abstract Writer getWriter();

    public GraphID getGraphID() {
        return _id;
    }
    
    public File getEntitiesPath() {
        return _entitiesPath;
    }

    public File getLinksPath() {
        return _linksPath;
    }

    public synchronized void open() throws PandoraException {
        PandoraLuceneFactory factory = new PandoraLuceneFactory();
        
        // The directories are created before the factory opens them; mkdirs leaves existing
        // directories alone.
        _entitiesPath.mkdirs();
        _linksPath.mkdirs();
        // Any Throwable from the factory is rethrown as a PandoraException naming the directory,
        // so callers see a single exception type.
        try{
            _entityConn = factory.createFileConnection(_entitiesPath);
        }catch(Throwable t){
            throw new PandoraException("Error creating/opening Pandora DB in directory: "+_entitiesPath);
        }
        
        try{
            _linkConn = factory.createFileConnection(_linksPath);
        }catch(Throwable t){
            throw new PandoraException("Error creating/opening Pandora DB in directory: "+_linksPath);
        }
        
        // The reader and writer receive the same connection objects, so searches and writes target
        // the same two databases.
        PandoraPartsReader reader = getReader();
        reader.setEntityConnection(_entityConn);
        reader.setLinkConnection(_linkConn);
        
        PandoraPartsWriter writer = getWriter();
        writer.setEntityConnection(_entityConn);
        writer.setLinkConnection(_linkConn);
    }
    
    public synchronized void commit() {
        // A null entity connection means not opened or already closed, so commit is then a no-op.
        if (_entityConn != null) {
            PandoraPartsWriter writer = getWriter();
            ExceptionUtilities.catchAll(() -> writer.commit());
        }
    }

    public synchronized void close() throws PandoraException {
        if (_entityConn != null) {
            PandoraPartsReader reader = getReader();
            PandoraPartsWriter writer = getWriter();

            // The commit runs before the connections close, while the stores are still usable;
            // each step sits in its own catchAll call.
            ExceptionUtilities.catchAll(() -> writer.commit());
            ExceptionUtilities.catchAll(() -> _entityConn.close());
            ExceptionUtilities.catchAll(() -> _linkConn.close());
            // Nulling the fields makes a second close or a later commit a no-op.
            _entityConn = null;
            _linkConn = null;

            // Clearing the handles stops the reader and writer getters from returning objects
            // built on closed connections.
            reader.setEntityConnection(null);
            reader.setLinkConnection(null);

            writer.setEntityConnection(null);
            writer.setLinkConnection(null);
        }
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }
    
    protected PropertyChangeSupport getChangeSupport() {
        return _changeSupport;
    }
}
