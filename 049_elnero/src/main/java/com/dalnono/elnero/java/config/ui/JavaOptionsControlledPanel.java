/*
 * Options panel that passes its change events on to the controller while it is shown. The listener
 * is attached when the panel joins a displayable hierarchy and detached when it leaves.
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
        // Paired with addNotify, which installs a fresh listener the next time the panel is shown.
        setChangeListener(null);
    }
}
