package com.dalnono.elnero.graph;

import java.beans.PropertyChangeListener;

/**
 * Obtained for a graph by its GraphID to set the graph's freeze and query its current state.
 * Listeners may be registered for <code>PROP_FREEZABLE_CHANGED</code> and
 * <code>PROP_UPDATE_PENDING</code>.<br>
 * <br>
 * Loading is not an action reported through this interface.
 * {@link GraphLifeCycleManager} events <code>PROP_GRAPH_LOADING</code> ...
 * <code>PROP_GRAPH_LOADED</code> indicate that loading starts and ends, respectively.
 */
public interface GraphFreezable {
    /**
     * Property names used in PropertyChangeEvents from a GraphFreezable.
     */
    String PROP_FREEZABLE_CHANGED = "freezableChanged";
    String PROP_UPDATE_PENDING = "updatePending";
    
    /**
     * Frozen state is per graph; updates may queue up while frozen, as reported by hasUpdates().
     */
    void setFrozen(boolean frozen);    
    boolean isFrozen();
    boolean hasUpdates();
    void updateNow();
    
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);}
