/*
 * Swing action that toggles full-screen mode through the shared FullScreenManager. When the
 * manager already reports full-screen it exits; otherwise it hands the parent container of the
 * topmost graph editor to the manager to show full-screen.
 */
package com.dalnono.elnero.ui.graph.actions;

import com.dalnono.elnero.ui.graph.GraphEditorRegistry;
import com.dalnono.elnero.util.ui.dialog.FullScreenManager;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;

import org.openide.util.ImageUtilities;
import org.openide.windows.TopComponent;

public class FullScreenTCAction extends AbstractAction {

    public FullScreenTCAction() {
        super("Full-Screen", ImageUtilities.loadImageIcon("com/dalnono/elnero/ui/graph/impl/FullScreen.png", true));
        this.putValue(SHORT_DESCRIPTION, "Toggle full-screen (Alt+Enter)");
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        FullScreenManager fsm = FullScreenManager.getDefault();
        if (fsm.isFullScreen()) {
            fsm.exitFullScreen();
        } else {
            TopComponent topmost = GraphEditorRegistry.getDefault().getTopmost();
            // This branch expects an open graph editor whose parent is a JComponent, since both
            // are used without checks.
            fsm.setFullScreen((JComponent) topmost.getParent(), null);
        }
    }
}
