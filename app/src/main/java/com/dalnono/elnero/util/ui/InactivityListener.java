package com.dalnono.elnero.util.ui;

import java.awt.AWTEvent;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;

import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.EventListenerList;

/**
 * Tells whether the user is active: inactive after five minutes without mouse or keyboard input,
 * active again on the next input. Listeners hear of each change.
 */
public class InactivityListener {

    private static InactivitySingleton _singleton;

    private InactivityListener() {
    }

    public static synchronized InactivitySingleton getSingleton() {
        if (_singleton == null) {
            _singleton = new InactivitySingleton();
        }
        return _singleton;
    }

    public static class InactivitySingleton {

        /**
         * The timer checks every 10 s, so inactivity is reported between 5:00 and 5:10 after the
         * last input.
         */
        private static final long INACTIVE_AFTER_MILLIS = 5 * 60 * 1000L;

        private final EventListenerList _listeners = new EventListenerList();
        private volatile long _lastInput = System.currentTimeMillis();
        private volatile boolean _active = true;

        /**
         * Created once and never torn down: the input listener and the timer stay for the life of
         * the application.
         */
        private InactivitySingleton() {
            AWTEventListener inputListener = event -> {
                _lastInput = System.currentTimeMillis();
                // Only changes are signalled; further input while active just updates the time.
                if (!_active) {
                    setActive(true);
                }
            };
            Toolkit.getDefaultToolkit().addAWTEventListener(inputListener,
                    AWTEvent.KEY_EVENT_MASK | AWTEvent.MOUSE_EVENT_MASK | AWTEvent.MOUSE_MOTION_EVENT_MASK | AWTEvent.MOUSE_WHEEL_EVENT_MASK);
            Timer timer = new Timer(10000, e -> {
                if (_active && System.currentTimeMillis() - _lastInput > INACTIVE_AFTER_MILLIS) {
                    setActive(false);
                }
            });
            timer.start();
        }

        public boolean isActive() {
            return _active;
        }

        private void setActive(boolean active) {
            _active = active;
            final ChangeEvent event = new ChangeEvent(this);
            // Listeners always run on the event thread, in a later event even when the change came
            // from that thread.
            SwingUtilities.invokeLater(() -> {
                for (ChangeListener l : _listeners.getListeners(ChangeListener.class)) {
                    l.stateChanged(event);
                }
            });
        }

        public void addChangeListener(ChangeListener l) {
            _listeners.add(ChangeListener.class, l);
        }

        public void removeChangeListener(ChangeListener l) {
            _listeners.remove(ChangeListener.class, l);
        }
    }
}
