/*
 * Announces that a graph's loading has finished, with the data object as the event's new value.
 * getDefault uses the implementation registered in the global lookup if there is one. Otherwise it
 * builds Default, which keeps its own PropertyChangeSupport. The chosen instance is kept for all
 * later calls.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.openide.util.Lookup;

public abstract class GraphViewNotificationAdapter {

    public static final String PROP_GRAPH_LOADING_DONE = "graphLoadingDone";
    
    private static GraphViewNotificationAdapter _default;
    
    /**
     * Synchronized so concurrent first calls cannot create two different instances.
     */
    public synchronized static GraphViewNotificationAdapter getDefault() {
        if (_default == null) {
            _default = Lookup.getDefault().lookup(GraphViewNotificationAdapter.class);
            if (_default == null) {
                _default = new Default();
            } 
        }
        return _default;
    }

    public abstract void fireGraphLoadingDone(GraphDataObject gdo);
    
    public abstract void addPropertyChangeListener(PropertyChangeListener listener);

    public abstract void removePropertyChangeListener(PropertyChangeListener listener);
    
    private static class Default extends GraphViewNotificationAdapter {
        private PropertyChangeSupport _changeSupport;

        public Default() {
            _changeSupport = new PropertyChangeSupport(this);
        }
        
        @Override
        public void fireGraphLoadingDone(GraphDataObject gdo) {
            // With a null old value PropertyChangeSupport never suppresses the event, so every
            // call reaches the listeners, even for the same data object twice.
            _changeSupport.firePropertyChange(PROP_GRAPH_LOADING_DONE, null, gdo);
        }

        @Override
        public synchronized void addPropertyChangeListener(PropertyChangeListener listener) {
            _changeSupport.addPropertyChangeListener(listener);
        }

        @Override
        public synchronized void removePropertyChangeListener(PropertyChangeListener listener) {
            _changeSupport.removePropertyChangeListener(listener);
        }
    }
}
