/*
 * Write-side counterpart of the reader: it holds a PandoraStore for the entity database and one
 * for the link database, built from connections the store sets. A null connection clears the
 * matching store. commit flushes both stores. The PropertyChangeSupport comes from the owning
 * store, so subclasses fire events to that store's listeners.
 */
package com.dalnono.graph.store.pandora.parts;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.graph.store.AbstractBatchUpdatable;
import com.velnoren.pandora.PandoraConnection;
import com.velnoren.pandora.PandoraStore;
import com.velnoren.pandora.lucene.PandoraLuceneFactory;

import java.beans.PropertyChangeSupport;

import org.openide.util.Exceptions;

public abstract class PandoraPartsWriter extends AbstractBatchUpdatable<Boolean> {
    private final GraphID _id;
    private PandoraStore _entityStore;
    private PandoraStore _linkStore;
    
    private final PropertyChangeSupport _changeSupport;
    
    public PandoraPartsWriter(GraphID id, PropertyChangeSupport changeSupport) {
        _id  = id;
        _changeSupport = changeSupport;
    }
    
    public GraphID getGraphID(){
        return _id;
    }

    public PropertyChangeSupport getChangeSupport() {
        return _changeSupport;
    }
    
    public PandoraStore getEntityStore() {
        return _entityStore;
    }

    public PandoraStore getLinkStore() {
        return _linkStore;
    }
    
    /**
     * Unlike the reader's setter this one is public; each call builds a new store from a new
     * factory and replaces the previous one.
     */
    public void setEntityConnection(PandoraConnection entityConn) {
        if (entityConn == null) {
            _entityStore = null;
        } else {
            PandoraLuceneFactory factory = new PandoraLuceneFactory();
            _entityStore = factory.createStore(entityConn, false, false);
        }
    }

    public void setLinkConnection(PandoraConnection linkConn) {
        if (linkConn == null) {
            _linkStore = null;
        } else {
            PandoraLuceneFactory factory = new PandoraLuceneFactory();
            _linkStore = factory.createStore(linkConn, false, false);
        }
    }
    
    /**
     * The entity store commits before the link store, so an exception in the first skips the
     * second. Exceptions are logged rather than thrown, and that includes the NullPointerException
     * raised when no connection is set.
     */
    public void commit() {
        try {
            _entityStore.commit();
            _linkStore.commit();
        } catch (Exception ex) {
            Exceptions.printStackTrace(ex);
        }
    }
}
