/*
 * Entry point that pairs a layout reader and a layout writer with registration of property change
 * listeners.
 */
package com.dalnono.elnero.graph.store.layout;

import java.beans.PropertyChangeListener;

public interface GraphLayoutStore {
    /**
     * Property name that listeners can compare against to recognise layout-modified change events.
     */
    public final static String PROP_LAYOUT_MODIFIED = "layoutModified";
    
    public GraphLayoutReader getLayoutReader();
    public GraphLayoutWriter getLayoutWriter();
    
    public void addPropertyChangeListener(PropertyChangeListener listener);
    public void removePropertyChangeListener(PropertyChangeListener listener);
}
