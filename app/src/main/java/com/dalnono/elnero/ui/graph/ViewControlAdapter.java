/*
 * Declares the view-side operations for one graph. They cover its ID, load and update
 * notifications, full-screen capability, custom properties and the view callback. They also
 * include lifecycle hooks for opening, closing, showing, hiding, activating and deactivating, plus
 * the view and toolbar components, a lookup and key-stroke input registration.
 */
package com.dalnono.elnero.ui.graph;

import com.dalnono.elnero.core.GraphID;

import java.util.Set;

import javax.swing.JComponent;
import javax.swing.KeyStroke;

import org.openide.util.Lookup;

import dalrarel.A.A.Y;

/**
 * Abstraction for view-related actions for the current graph.
 * 
 */
public interface ViewControlAdapter {
    public GraphID getGraphID();
    public void onGraphLoaded();
    public boolean isFullScreenCapable();
    public CustomProperties getCustomProperties();
    public ViewCallback getViewCallback();
    
    public void prepareToShow();
    public void setViewCallback(ViewCallback callback);
    
    public void componentOpened();
    public void componentClosed();
    public void componentShowing();
    public void componentHidden();
    public void componentActivated();
    public void componentDeactivated();
    
    public JComponent getViewControl();
    public JComponent getToolbar();
    public Lookup getLookup();

    public void onGraphUpdated(Set<Y> selectedNodes, boolean checkCentralNode);
    
   
    
    
    public void addInput(KeyStroke stroke, Object key);
}
