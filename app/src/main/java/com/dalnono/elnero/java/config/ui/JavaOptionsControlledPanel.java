/*
 * Adapts JavaOptionsPanel to the Options window by forwarding its change events to the
 * controller's changed(). The listener exists only while the panel is attached: it is installed in
 * addNotify and removed in removeNotify.
 */
package com.dalnono.elnero.java.config.ui;

import com.dalnono.elnero.java.config.JavaOptionsPanel;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class JavaOptionsControlledPanel extends JavaOptionsPanel {
    private final JavaOptionsOptionsPanelController _controller;

    JavaOptionsControlledPanel(JavaOptionsOptionsPanelController controller) {
        _controller = controller;
    }

    @Override
    public void addNotify() {
        super.addNotify();
        setChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {
                _controller.changed();
            }
        });
    }


    @Override
    public void removeNotify() {
        super.removeNotify();
        // Clearing the listener after detach stops a hidden panel from marking the controller
        // changed.
        setChangeListener(null);
    }
}
