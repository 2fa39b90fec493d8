/*
 * Graph store made of three parts for one graph ID: a data store, a structure store built over
 * that data store, and a layout store. open() opens the parts in the order data, structure,
 * layout, then opens the base class. close() runs those steps in reverse and can then clear the
 * shared cache. An update is bracketed by beginUpdate and endUpdate, which hold a reentrant lock
 * for its whole length. refresh() commits all three parts.
 */
package com.dalnono.graph.store.pandora;

import com.dalnono.graph.store.pandora.data.PandoraGraphDataStore;
import com.dalnono.graph.store.pandora.layout.PandoraGraphLayoutStore;
import com.dalnono.graph.store.pandora.structure.PandoraGraphStructureStore;
import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.AbstractGraphStore;
import com.dalnono.elnero.graph.store.GraphStoreCache;
import com.dalnono.elnero.graph.store.data.GraphDataStore;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutStore;
import com.dalnono.elnero.graph.store.structure.GraphStructureStore;
import com.dalnono.elnero.util.ExceptionUtilities;

import java.util.concurrent.locks.ReentrantLock;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PandoraGraphStore extends AbstractGraphStore {
    private static final Logger LOG = Logger.getLogger(PandoraGraphStore.class.getName());
    private final GraphID _id;
    private final PandoraGraphDataStore _dataStore;
    private final PandoraGraphStructureStore _structureStore;
    private final PandoraGraphLayoutStore _layoutStore;
    private final ReentrantLock mutex = new ReentrantLock();

    public PandoraGraphStore(GraphID id) throws Exception {
        super(true);
        _id = id;
        _dataStore = new PandoraGraphDataStore(_id);
        // The structure store takes the data store, so the data store must be built first.
        _structureStore = new PandoraGraphStructureStore(_id, _dataStore);
        _layoutStore = new PandoraGraphLayoutStore(_id);
        LOG.log(Level.FINE, "Created: {0}", id);
    }

    public boolean isInMemory() {
        return false;
    }

    @Override
    public void open() throws GraphStoreException {
        try {
            // Any exception from these four steps, checked or unchecked, is rethrown as a
            // GraphStoreException that names the graph ID.
            _dataStore.open();
            _structureStore.open();
            _layoutStore.open();
            super.open();
            LOG.log(Level.FINE, "Opened: {0}", _id);
        } catch (Exception ex) {
            throw new GraphStoreException("Error while opening graph store with id " + _id, ex);
        }
    }

    @Override
    public void close(boolean clearCache) {
        LOG.log(Level.FINE, "Closing: {0}", _id);
        // Steps run in the reverse of open order: base class, then layout, structure and data.
        ExceptionUtilities.catchAll(() -> super.close(clearCache));
        ExceptionUtilities.catchAll(() -> _layoutStore.close());
        ExceptionUtilities.catchAll(() -> _structureStore.close());
        ExceptionUtilities.catchAll(() -> _dataStore.close());        
        ExceptionUtilities.catchAll(() -> {
          // The cache entry for this graph is cleared only when clearCache is true, and only after
          // the parts are closed.
          if (clearCache) {
            GraphStoreCache.clear(_id);
          }          
        });
        LOG.log(Level.FINE, "Closed: {0}", _id);
    }

    /**
     * Synchronizes on this object's monitor, which is separate from the mutex used by
     * acquireStore.
     */
    public synchronized GraphDataStore getGraphDataStore() {
        return _dataStore;
    }

    public GraphStructureStore getGraphStructureStore() {
        return _structureStore;
    }

    public GraphLayoutStore getGraphLayoutStore() {
        return _layoutStore;
    }

    @Override
    public void beginUpdate() {
        // The lock is taken before the base update starts and released only after it ends, so
        // calls must come in pairs. Because the lock is reentrant, the same thread may nest
        // updates.
        acquireStore();
        super.beginUpdate();
    }

    @Override
    public void endUpdate(Boolean layout) {
        super.endUpdate(layout);        
        releaseStore();
    }

    public void acquireStore() {
        String threadName = Thread.currentThread().getName();
        LOG.log(Level.FINE, "Waiting to acquire store. Thread: {0}", threadName);
        // Blocks until the lock is free. A thread that already holds it passes straight through,
        // and its hold count goes up by one.
        mutex.lock();
        LOG.log(Level.FINE, "Lock acquired. Thread: {0}", threadName);
    }

    public void releaseStore() {
        String threadName = Thread.currentThread().getName();
        LOG.log(Level.FINE, "Releasing lock. Thread: {0}", threadName);
        // ReentrantLock.unlock throws IllegalMonitorStateException if the calling thread does not
        // hold the lock, so each call must match an earlier acquireStore on the same thread.
        mutex.unlock();
    }

    public void refresh(){
        // Commits data, structure and layout in that order, without taking the mutex.
        _dataStore.commit();
        _structureStore.commit();
        _layoutStore.commit();
    }
}
