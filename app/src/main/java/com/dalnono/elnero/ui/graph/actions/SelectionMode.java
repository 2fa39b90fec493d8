/*
 * Holds one mode, entities or links, in a static singleton. set stores the new mode and notifies
 * listeners registered for PROP_MODE_CHANGE only when the value actually changes. setNextMode
 * flips between the two values, and the is* helpers compare against the current value.
 */
package com.dalnono.elnero.ui.graph.actions;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

public class SelectionMode {
    public static final String PROP_MODE_CHANGE = "propertyModeChanged";

    public static enum Mode{
        ENTITIES, LINKS;
    }
    
    private static final SelectionMode INSTANCE = new SelectionMode();
    private final PropertyChangeSupport SUPPORT = new PropertyChangeSupport(this);
    
    /**
     * Starts in entity mode.
     */
    private Mode mode = Mode.ENTITIES;
    
    private SelectionMode(){
    }
    
    public static Mode get(){
        return INSTANCE.mode;
    }
    
    public static void set(Mode mode){
        Mode oldMode = INSTANCE.mode;
        INSTANCE.mode = mode;
        // Setting the current mode again fires nothing.
        if(oldMode != mode)
            INSTANCE.fireSelectionChanged();
    }
    
    public static void setNextMode(){
        // Any mode other than ENTITIES, including null, moves to ENTITIES.
        if(INSTANCE.mode.equals(Mode.ENTITIES))
            set(Mode.LINKS);
        else
            set(Mode.ENTITIES);
    }

    public static boolean isEntities(){
        return Mode.ENTITIES.equals(get());
    }
    
    public static boolean isLinks(){
        return Mode.LINKS.equals(get());
    }
    
    public static void addPropertyChangeListener(PropertyChangeListener pcl) {
        INSTANCE.SUPPORT.addPropertyChangeListener(PROP_MODE_CHANGE, pcl);
    }

    public static void removePropertyChangeListener(PropertyChangeListener pcl) {
        INSTANCE.SUPPORT.removePropertyChangeListener(PROP_MODE_CHANGE, pcl);
    }
    
    public void fireSelectionChanged(){
        // Because the old value passed is null, PropertyChangeSupport never drops the event as
        // unchanged.
        SUPPORT.firePropertyChange(PROP_MODE_CHANGE, null, mode);
    }
}
