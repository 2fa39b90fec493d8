package com.dalnono.elnero.ui.graph;

import javax.swing.event.ChangeListener;

import org.openide.util.ChangeSupport;

/**
 * Lazy singleton that tells listeners a graph's type changed (for example when a graph becomes a
 * collaboration graph), so views and controls that depend on the graph type can refresh.
 */
public class GraphTypeChangePropagator {
    private static GraphTypeChangePropagator _instance;

    private final ChangeSupport _changeSupport = new ChangeSupport(this);

    private GraphTypeChangePropagator() {
    }

    /**
     * Synchronized so that concurrent first calls still make only one instance.
     */
    public static synchronized GraphTypeChangePropagator get() {
        if (_instance == null) {
            _instance = new GraphTypeChangePropagator();
        }
        return _instance;
    }

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener) {
        _changeSupport.removeChangeListener(listener);
    }

    /**
     * Listeners run on the caller's thread, before this returns.
     */
    public void fireChange() {
        _changeSupport.fireChange();
    }
}
