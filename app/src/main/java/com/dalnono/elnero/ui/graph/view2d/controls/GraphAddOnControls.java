package com.dalnono.elnero.ui.graph.view2d.controls;

import com.dalnono.elnero.ui.graph.data.GraphDataObject;

import java.awt.Component;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import org.openide.util.Lookup;

/**
 * Allows components to be added and removed for a certain graph.
 */
public abstract class GraphAddOnControls {
    public static final String PROP_ADDED = "graphAddOnAdded";
    public static final String PROP_REMOVED = "graphAddOnRemoved";

    /**
     * Lazily set on first use and never reset; the check is not synchronized, so it assumes first
     * use from one thread.
     */
    private static GraphAddOnControls _default;

    /**
     * The default instance. Preferably the lookup instance, else the default implementation.
     *
     * @return The default instance.
     */
    public static GraphAddOnControls getDefault() {
        if (_default == null) {
            // An implementation registered in the global lookup takes precedence over the built-in
            // one.
            _default = Lookup.getDefault().lookup(GraphAddOnControls.class);
            if (_default == null) {
                _default = new Default();
            }
        }
        return _default;
    }

    /**
     * Add an add-on to the add-ons for the specified graph.
     *
     * @param gdo       The graph
     * @param component The add-on to add.
     */
    public abstract void add(GraphDataObject gdo, Component component);

    /**
     * Remove an add-on from the add-ons for the specified graph.
     *
     * @param gdo       The graph
     * @param component The add-on to remove.
     */
    public abstract void remove(GraphDataObject gdo, Component component);

    /**
     * Get the add-ons for the specified graph.
     *
     * @param gdo The graph to get the add-ons for.
     * @return The list of add-ons.
     */
    public abstract Collection<Component> get(GraphDataObject gdo);

    /**
     * Add a property-change listener for the specified graph.
     *
     * @param gdo      The graph for which to get changes.
     * @param listener The listener.
     */
    public abstract void addPropertyChangeListener(GraphDataObject gdo, PropertyChangeListener listener);

    /**
     * Remove a property-change listener for the specified graph.
     *
     * @param gdo      The graph for which to stop getting changes.
     * @param listener The listener.
     */
    public abstract void removePropertyChangeListener(GraphDataObject gdo, PropertyChangeListener listener);

    /**
     * Default implementation
     */
    private static class Default extends GraphAddOnControls {
        /**
         * Weak keys let a closed graph's add-ons and listeners be dropped once the graph object is
         * no longer referenced elsewhere.
         */
        private Map<GraphDataObject, List<Component>> _addOns;
        private Map<GraphDataObject, List<PropertyChangeListener>> _listeners;

        public Default() {
            _addOns = new WeakHashMap<GraphDataObject, List<Component>>();
            _listeners = new WeakHashMap<GraphDataObject, List<PropertyChangeListener>>();
        }

        @Override
        public void add(GraphDataObject gdo, Component component) {
            List<Component> addOns = _addOns.get(gdo);
            if (addOns == null) {
                addOns = new ArrayList<Component>();
                _addOns.put(gdo, addOns);
            }
            // Duplicates are allowed; adding the same component twice stores it twice and fires
            // twice.
            addOns.add(component);
            // Listeners are notified synchronously on the caller's thread, after the list is
            // updated, so they see the new add-on in get().
            fireAdded(gdo, component);
        }

        @Override
        public void remove(GraphDataObject gdo, Component component) {
            List<Component> addOns = _addOns.get(gdo);
            if (addOns != null) {
                // Removes only the first match, and the event fires even when the component was
                // not in the list.
                addOns.remove(component);
                fireRemoved(gdo, component);
            }
        }

        @Override
        public Collection<Component> get(GraphDataObject gdo) {
            List<Component> addOns = _addOns.get(gdo);
            // Callers get a read-only view, not a copy, so it reflects later adds and removes; an
            // unknown graph yields an empty list.
            return addOns != null ? Collections.unmodifiableList(addOns) : Collections.EMPTY_LIST;
        }

        @Override
        public void addPropertyChangeListener(GraphDataObject gdo, PropertyChangeListener listener) {
            List<PropertyChangeListener> listeners = _listeners.get(gdo);
            if (listeners == null) {
                listeners = new ArrayList<PropertyChangeListener>();
                _listeners.put(gdo, listeners);
            }
            // Registering the same listener twice makes it receive each event twice.
            listeners.add(listener);
        }

        @Override
        public void removePropertyChangeListener(GraphDataObject gdo, PropertyChangeListener listener) {
            List<PropertyChangeListener> listeners = _listeners.get(gdo);
            if (listeners != null) {
                listeners.remove(listener);
            }
        }

        private void fireAdded(GraphDataObject gdo, Component component) {
            List<PropertyChangeListener> listeners = _listeners.get(gdo);
            if (listeners != null) {
                // Iterates the live list, so a listener that adds or removes listeners for this
                // graph during the callback would disturb the loop.
                for (PropertyChangeListener listener : listeners) {
                    listener.propertyChange(new PropertyChangeEvent(this, PROP_ADDED, null, component));
                }
            }
        }

        private void fireRemoved(GraphDataObject gdo, Component component) {
            List<PropertyChangeListener> listeners = _listeners.get(gdo);
            if (listeners != null) {
                for (PropertyChangeListener listener : listeners) {
                    listener.propertyChange(new PropertyChangeEvent(this, PROP_REMOVED, component, null));
                }
            }
        }
    }


}
