/*
 * Joins a data, a structure and a layout sub-store into one graph store. Its batch updates span
 * all three, and its listeners get one combined graphModified event per outermost batch. With
 * batching on, open registers a listener on each sub-store that files their events into a pending
 * GraphMods. The inherited counter holds firing back until the outermost endUpdate, after which
 * fireEvent merges and publishes what was collected. The store must be open before beginUpdate,
 * endUpdate or firing, and close detaches the listeners.
 */
package com.dalnono.elnero.graph.store;

import com.dalnono.elnero.graph.store.data.GraphDataMods;
import com.dalnono.elnero.graph.store.data.GraphStoreException;
import com.dalnono.elnero.graph.store.layout.GraphLayoutMods;
import com.dalnono.elnero.graph.store.structure.GraphStructureMods;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

public abstract class AbstractGraphStore extends AbstractBatchUpdatable<Boolean> implements GraphStore {
    private static final Logger LOG = Logger.getLogger(AbstractGraphStore.class.getName());

    /**
     * When false, no sub-store listener is registered, so no pending mods are gathered and
     * fireEvent publishes nothing.
     */
    private final boolean _batchEvents;
    private final PropertyChangeSupport _changeSupport;
    private PropertyChangeListener _subStoreListener;
    /**
     * Changes collected since the last event. getEventMods creates it lazily, and fireEvent sets
     * it back to null.
     */
    private GraphMods _eventMods;
    private boolean _open;

    public AbstractGraphStore(boolean batchEvents) {
        _changeSupport = new PropertyChangeSupport(this);
        _open = false;

        _batchEvents = batchEvents;
    }

    @Override
    public boolean isOpen() {
        return _open;
    }

    @Override
    public void open() throws GraphStoreException {
        if(_batchEvents){
            _subStoreListener = new SubStoreListener();
            getGraphDataStore().addPropertyChangeListener(_subStoreListener);
            getGraphStructureStore().addPropertyChangeListener(_subStoreListener);
            getGraphLayoutStore().addPropertyChangeListener(_subStoreListener);
        }
        
        _open = true;
    }

    @Override
    public void close(boolean clearCache) {
        _open = false;
        
        if(_batchEvents){
            getGraphDataStore().removePropertyChangeListener(_subStoreListener);
            getGraphStructureStore().removePropertyChangeListener(_subStoreListener);
            getGraphLayoutStore().removePropertyChangeListener(_subStoreListener);
            _subStoreListener = null;
        }
    }

    @Override
    public void beginUpdate() {
        checkIsOpen();

        super.beginUpdate();
        getGraphDataStore().getDataStoreWriter().beginUpdate();
        getGraphStructureStore().getStructureWriter().beginUpdate();
        getGraphLayoutStore().getLayoutWriter().beginUpdate();
    }

    @Override
    public void endUpdate() {
        endUpdate(null);
    }

    @Override
    public void endUpdate(Boolean layout) {
        checkIsOpen();

        // The sub-store writers end before this store's own counter drops. Events they fire reach
        // SubStoreListener while the counter is still above zero, so they are only collected, and
        // super.endUpdate then fires them together.
        getGraphDataStore().getDataStoreWriter().endUpdate();
        // Only the structure writer receives the flag, and a plain endUpdate passes null.
        getGraphStructureStore().getStructureWriter().endUpdate(layout);
        getGraphLayoutStore().getLayoutWriter().endUpdate();

        super.endUpdate(layout);
    }

    @Override
    protected void fireEvent() {
        checkIsOpen();

        if (_eventMods != null && !_eventMods.isEmpty()) {
            // Detached before firing, so updates made by listeners start a new GraphMods instead
            // of adding to the one being delivered.
            GraphMods eventMods = _eventMods;
            _eventMods = null;
            LOG.log(Level.FINE, "Fire events: {0}", eventMods);
            eventMods.mergeMods();
            _changeSupport.firePropertyChange(PROP_GRAPH_MODIFIED, null, eventMods);
        }
    }

    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private GraphMods getEventMods() {
        if (_eventMods == null) {
            _eventMods = new GraphMods();
        }
        return _eventMods;
    }

    private void checkIsOpen() throws IllegalStateException {
        if (!isOpen()) {
            throw new IllegalStateException("Graph store is not open");
        }
    }

    private class SubStoreListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the counter is touched here, not the sub store writers
            AbstractGraphStore.super.beginUpdate();

            // Each kind can be recorded once per pending GraphMods. A second event of the same
            // kind before firing makes the setter throw IllegalStateException. Other property
            // names are ignored.
            switch (evt.getPropertyName()) {
                case "partsChanged":
                    getEventMods().setDataMods((GraphDataMods) evt.getNewValue());
                    break;
                case "structureModified":
                    getEventMods().setStructureMods((GraphStructureMods) evt.getNewValue());
                    break;
                case "layoutModified":
                    getEventMods().setLayoutMods((GraphLayoutMods) evt.getNewValue());
                    break;
            }
            // Outside any batch this takes the counter from one to zero and fires at once. Inside
            // a batch it only restores the outer depth.
            AbstractGraphStore.super.endUpdate();
        }
    }

}
