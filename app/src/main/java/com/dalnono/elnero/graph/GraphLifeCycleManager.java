/*
 * Broadcasts graph life-cycle events to PropertyChangeListeners, with the GraphID as each event's
 * new value. Each fireX method passes its property name to fire, which always delivers on the
 * Swing event dispatch thread: directly when called there, otherwise queued with invokeLater.
 * getDefault looks up a shared instance in the global Lookup once, creates a plain one if none is
 * registered, and keeps returning it.
 */
package com.dalnono.elnero.graph;

import com.dalnono.elnero.core.GraphID;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.SwingUtilities;

import org.openide.util.Lookup;

public class GraphLifeCycleManager {
    private static final Logger LOG = Logger.getLogger(GraphLifeCycleManager.class.getName());
    public static final String PROP_GRAPH_OPENING = "graphOpening";
    public static final String PROP_GRAPH_LOADING = "graphLoading";
    public static final String PROP_GRAPH_LOADED = "graphLoaded";    
    public static final String PROP_GRAPH_OPENED = "graphOpened";
    public static final String PROP_GRAPH_SHOWING = "graphShowing";
    public static final String PROP_GRAPH_CLOSING = "graphClosing";
    public static final String PROP_GRAPH_CLOSED = "graphClosed";
    
    /**
     * Cached after the first getDefault call; an implementation registered later is not picked up.
     */
    private static GraphLifeCycleManager _default;
    private final PropertyChangeSupport _changeSupport;
    
    public GraphLifeCycleManager() {
        _changeSupport = new PropertyChangeSupport(this);
    }
    
    public static synchronized GraphLifeCycleManager getDefault() {
        if(_default == null) {
            _default = Lookup.getDefault().lookup(GraphLifeCycleManager.class);
            if(_default == null) {
                _default = new GraphLifeCycleManager();
            }
        }
        
        return _default;
    }
    
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.addPropertyChangeListener(listener);
    }
    
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _changeSupport.removePropertyChangeListener(listener);
    }

    public void fireGraphOpening(final GraphID graphID){
        fire(PROP_GRAPH_OPENING, graphID);
    }
    
    public void fireGraphLoading(final GraphID graphID){
        fire(PROP_GRAPH_LOADING, graphID);
    }
    
    public void fireGraphLoaded(final GraphID graphID){
        fire(PROP_GRAPH_LOADED, graphID);
    }
    
    public void fireGraphOpened(final GraphID graphID){
        fire(PROP_GRAPH_OPENED, graphID);
    }
    
    public void fireGraphShowing(final GraphID graphID){
        fire(PROP_GRAPH_SHOWING, graphID);
    }
    
    public void fireGraphClosing(final GraphID graphID){
        fire(PROP_GRAPH_CLOSING, graphID);
    }
    
    public void fireGraphClosed(final GraphID graphID){
        fire(PROP_GRAPH_CLOSED, graphID);
    }
    
    /**
     * The old value is null, so PropertyChangeSupport never drops the event as unchanged: firing
     * PROP_GRAPH_CLOSED twice for the same graph delivers two events. When called off the event
     * thread, this returns before any listener has run.
     */
    public void fire(final String property, final GraphID graphID){
        Runnable run = new Runnable(){
            public void run(){
                LOG.log(Level.FINE, "Firing {0} for {1}", new Object[]{property, graphID});
                _changeSupport.firePropertyChange(property, null, graphID);
            }
        };
        
        // Events queued from background threads keep their order because invokeLater runs tasks in
        // submission order.
        if(!SwingUtilities.isEventDispatchThread()){
            SwingUtilities.invokeLater(run);
        }
        else{
            run.run();
        }
    }
}
