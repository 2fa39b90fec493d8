package com.dalnono.elnero.ui.graph;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Set;

import org.openide.util.Lookup;
import org.openide.windows.TopComponent;

/**
 * Keeps track of the open graph editors and of the topmost one. Fires "topmost", "activated",
 * "opened" and "ge_closed".
 */
public abstract class GraphEditorRegistry {
    private static GraphEditorRegistry _default;

    private final PropertyChangeSupport _changeSupport = new PropertyChangeSupport(this);

    /**
     * Looked up once and cached. If no implementation is registered, this throws every time.
     */
    public static synchronized GraphEditorRegistry getDefault() {
        if (_default == null) {
            // Only the first implementation registered in the default lookup is used.
            _default = Lookup.getDefault().lookup(GraphEditorRegistry.class);
            if (_default == null) {
                // A failure is not cached, so every later call tries the lookup again.
                throw new IllegalStateException("Graph Editor Registry instance not found.");
            }
        }
        return _default;
    }

    public abstract TopComponent getTopmost();

    public abstract TopComponent getPreviousTopmost();

    public abstract TopComponent getActive();

    public abstract Set<TopComponent> getOpen();

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    /**
     * PropertyChangeSupport fires nothing when the old and new values are equal and non-null.
     */
    protected void firePropertyChanged(String name, Object oldValue, Object newValue) {
        _changeSupport.firePropertyChange(name, oldValue, newValue);
    }
}
