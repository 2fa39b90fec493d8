/*
 * Keeps full-screen mode showing the topmost graph editor by listening to the graph editor
 * registry and rebuilding full screen around whichever editor becomes topmost.
 */
package com.dalnono.elnero.ui.graph.impl;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.util.ui.dialog.FullScreenManager;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import org.openide.windows.TopComponent;

/**
 * This class is responsible for synchronizing a fullscreen window with the topmost graph.
 */
public class TopGraphFullScreenSynchronizer {
    private static TopGraphFullScreenSynchronizer _instance;
    private GraphEditorRegistry _registry;
    private PropertyChangeListener _listener = new TopMostListener();

    /**
     * Package-private entry point; the instance's constructor does the registry registration.
     */
    static void create() {
        _instance = new TopGraphFullScreenSynchronizer();
    }

    private TopGraphFullScreenSynchronizer() {
        _registry = GraphEditorRegistry.getDefault();
        _registry.addPropertyChangeListener(_listener);
    }

    private static class TopMostListener implements PropertyChangeListener {

        @Override
        public void propertyChange(PropertyChangeEvent evt) {
            // Only the topmost property matters, and the work is deferred to the Swing event
            // thread because it changes window components.
            if("topmost".equals(evt.getPropertyName()))
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run() {
                        makeTopGraphFullScreen();
                    }
                });

        }

        private void makeTopGraphFullScreen() {
            FullScreenManager fullScreenManager = FullScreenManager.getDefault();
            // Does nothing unless full screen is already on. It exits first, then re-enters with
            // the new topmost editor's parent, which must be a JComponent for the cast. With no
            // topmost editor it stays out of full screen.
            if(fullScreenManager.isFullScreen()) {
                fullScreenManager.exitFullScreen();
                TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
                if(topmost != null)
                    fullScreenManager.setFullScreen((JComponent)topmost.getParent(), null);
            }
        }
    }
}
