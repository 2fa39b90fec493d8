/*
 * Toggle button for the full-screen action whose selected state mirrors
 * FullScreenManager.isFullScreen. It listens to the manager's property changes only between
 * addNotify and removeNotify, and re-reads the full-screen flag on every event instead of
 * inspecting the event.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.util.ui.components.LeftAlignedToggleButton;
import com.dalnono.elnero.util.ui.dialog.FullScreenManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

public class FullScreenTCButton extends LeftAlignedToggleButton {
    private FullScreenListener _fullScreenListener;

    public FullScreenTCButton(FullScreenTCAction action) {
        super(action);
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // A fresh listener per addNotify lets removeNotify unregister exactly the instance that
        // was registered; calling updateState right away picks up any change made while the button
        // was detached.
        _fullScreenListener = new FullScreenListener();
        FullScreenManager.getDefault().addPropertyChangeListener(_fullScreenListener);
        updateState();
    }

    @Override
    public void removeNotify() {
        FullScreenManager.getDefault().removePropertyChangeListener(_fullScreenListener);
        _fullScreenListener = null;
        super.removeNotify();
    }
    
    private void updateState() {
        setSelected(FullScreenManager.getDefault().isFullScreen());
    }

    private class FullScreenListener implements PropertyChangeListener {
        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            updateState();
        }
    }
}
