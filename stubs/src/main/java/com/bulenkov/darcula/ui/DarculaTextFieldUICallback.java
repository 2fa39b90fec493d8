/*
 * Stand-in for com.bulenkov.darcula.ui.DarculaTextFieldUICallback of a patched Darcula (the served
 * org.freeplane.bulenkov:darcula 2021.7 lacks it). Callers put it into a text field's client
 * property "JTextField.Search.ProgressiveTimer.Callback"; perform() runs once typing in that field
 * has paused for the filter delay. The served Darcula UI does not read the property, so the
 * callback watches key events itself.
 */
package com.bulenkov.darcula.ui;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.KeyEvent;

import javax.swing.JComponent;
import javax.swing.Timer;

public abstract class DarculaTextFieldUICallback {
    private static final String PROPERTY = "JTextField.Search.ProgressiveTimer.Callback";
    private static boolean listening;
    private final Timer timer = new Timer(0, e -> perform());

    protected DarculaTextFieldUICallback() {
        timer.setRepeats(false);
        listen();
    }

    private static synchronized void listen() {
        if (!listening) {
            listening = true;
            Toolkit.getDefaultToolkit().addAWTEventListener(event -> {
                if (event.getID() == KeyEvent.KEY_RELEASED && event.getSource() instanceof JComponent) {
                    Object callback = ((JComponent) event.getSource()).getClientProperty(PROPERTY);
                    if (callback instanceof DarculaTextFieldUICallback) {
                        ((DarculaTextFieldUICallback) callback).timer.restart();
                    }
                }
            }, AWTEvent.KEY_EVENT_MASK);
        }
    }

    /** Milliseconds of quiet after the last key before perform() runs. */
    public void setFilterDelay(int delay) {
        timer.setInitialDelay(delay);
    }

    public abstract void perform();
}
