/*
 * Abstract service for entering and leaving full-screen mode, found through the default Lookup.
 * Implementations put a component into full screen, report the current mode, leave the mode, and
 * expose the full-screen window to this package. firePropertyChanged passes events to every
 * listener registered through addPropertyChangeListener.
 */
package com.dalnono.elnero.util.ui.dialog;

import java.awt.Window;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import javax.swing.JComponent;

import org.openide.util.Lookup;

public abstract class FullScreenManager
{
    public static final String PROP_FULL_SCREEN = "fullScreenModeChanged";
    
    private PropertyChangeSupport _support;
    
    public FullScreenManager()
    {
        // The manager itself is the source of every event it fires.
        this._support = new PropertyChangeSupport(this);
    }
    
    public static FullScreenManager getDefault()
    {
        // The lookup runs on every call. When no implementation is registered, a new fallback
        // instance is made each time, so a listener added to one of these instances is never
        // reached through another.
        FullScreenManager manager = Lookup.getDefault().lookup(FullScreenManager.class);
        if(manager == null)
            manager = new TrivialFullScreenManager();
        return manager;
    }
    
    public abstract void setFullScreen(JComponent component, Runnable exitCallback);
    public abstract boolean isFullScreen();
    public abstract void exitFullScreen();
    
    /**
     * This is package-private, so only classes in this package, such as the floating window
     * displayer, can call it.
     */
    abstract Window getFullScreenWindow();

    public void addPropertyChangeListener(PropertyChangeListener pcl)
    {
        this._support.addPropertyChangeListener(pcl);
    }

    public void removePropertyChangeListener(PropertyChangeListener pcl)
    {
        this._support.removePropertyChangeListener(pcl);
    }
    
    protected void firePropertyChanged(String property, Object oldValue, Object newValue)
    {
        // PropertyChangeSupport drops the event when the old and new values are equal and not
        // null. For example, firing with Boolean.TRUE for both values notifies nobody.
        this._support.firePropertyChange(property, oldValue, newValue);
    }
    
    /**
     * Fallback in which every operation throws UnsupportedOperationException, so any call through
     * getDefault throws when no implementation is registered.
     */
    private static class TrivialFullScreenManager extends FullScreenManager
    {
        @Override
        public void setFullScreen(JComponent component, Runnable exitCallback)
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public boolean isFullScreen()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public void exitFullScreen()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }

        @Override
        public Window getFullScreenWindow()
        {
            throw new UnsupportedOperationException("Not supported yet.");
        }
    }
}
