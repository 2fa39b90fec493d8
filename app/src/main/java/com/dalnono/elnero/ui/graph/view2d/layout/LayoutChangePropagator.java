/*
 * Process-wide relay: views registered here report property changes to one shared listener. That
 * listener re-fires each change to this class's own listeners, with the old and new LayoutSettings
 * each wrapped together with the graph ID of the ViewControlAdapter that sent it. Listeners added
 * here receive events whose source is this propagator.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

import com.dalnono.elnero.core.GraphID;
import com.dalnono.elnero.ui.graph.LayoutView;
import com.dalnono.elnero.ui.graph.ViewControlAdapter;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.openide.util.WeakListeners;

public class LayoutChangePropagator {
    /**
     * Created lazily on the first getInstance call; the synchronized getter keeps concurrent first
     * calls from building two instances.
     */
    private static LayoutChangePropagator _instance;

    private final PropertyChangeListener _listener;
    private final PropertyChangeSupport _changeSupport;

    private LayoutChangePropagator() {
        _listener = new LayoutChangeListener();
        _changeSupport = new PropertyChangeSupport(this);
    }

    public static synchronized LayoutChangePropagator getInstance() {
        if (_instance == null) {
            _instance = new LayoutChangePropagator();
        }
        return _instance;
    }

    public void register(LayoutView view) {
        // The NetBeans weak wrapper refers to _listener only weakly; _listener stays reachable
        // because the singleton holds it.
        view.addPropertyChangeListener(WeakListeners.propertyChange(_listener, view));
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    private class LayoutChangeListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Events whose source is not a ViewControlAdapter are dropped without being relayed.
            Object source = evt.getSource();
            if(source instanceof ViewControlAdapter){
                ViewControlAdapter adapter = (ViewControlAdapter) source;
                GraphID graphID = adapter.getGraphID();
                // The old and new values must be LayoutSettings or null, or the casts throw; a
                // null value gives a wrapper whose settings are null.
                LayoutSettingsWrapper oldSettings = new LayoutSettingsWrapper(graphID, (LayoutSettings)evt.getOldValue());
                LayoutSettingsWrapper newSettings = new LayoutSettingsWrapper(graphID, (LayoutSettings)evt.getNewValue());
                // Each call makes two new wrappers that are never equal to each other, so the
                // change is always re-fired, even when the settings did not change.
                _changeSupport.firePropertyChange(evt.getPropertyName(), oldSettings, newSettings);
            }
        }
    }
}
