/*
 * Contract for views whose graph can be laid out: running a layout, applying settings with or
 * without undo, freezing, toggling interactive layout and registering listeners.
 * PROP_LAYOUT_SETTINGS names the layout-settings property.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.ui.graph.view2d.layout.LayoutSettings;

import java.beans.PropertyChangeListener;

public interface LayoutView {
    public static final String PROP_LAYOUT_SETTINGS = "layoutSettingsChanged";
    
    void doLayout();
    void setLayout(LayoutSettings settings, boolean undoable);
    LayoutSettings getLayoutSettings();
    
    void setFreezeLayout(boolean freeze);
    boolean isLayoutFrozen();
    
    void setInteractiveLayout(boolean interactive);
    boolean isInteractiveLayout();
    
    void addPropertyChangeListener(PropertyChangeListener listener);
    void removePropertyChangeListener(PropertyChangeListener listener);
}
