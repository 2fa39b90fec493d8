package com.dalnono.elnero.transform.protocol.v3;

import javax.swing.JButton;
import javax.swing.Timer;

/**
 * A dialog button that presses itself when its timeout (in seconds) runs out while it is shown,
 * counting down in its text; getTimedOut then tells the press apart from the user's. A null
 * timeout never presses.
 */
public class JButtonAutoAccept extends JButton {

    private final String text;
    private final Timer timer;
    private int remaining;
    private boolean timedOut;

    public JButtonAutoAccept(String text, Integer timeout) {
        super(text);
        this.text = text;
        // -1 marks no timeout, and then addNotify never starts the timer.
        this.remaining = timeout == null ? -1 : timeout;
        this.timer = new Timer(1000, e -> tick());
    }

    private void tick() {
        // With timeout 3 the button shows (3), then (2) and (1) a second apart, and presses at the
        // third second. Timeout 0 still waits one second.
        if (--remaining <= 0) {
            timer.stop();
            timedOut = true;
            setText(text);
            doClick();
        } else {
            setText(text + " (" + remaining + ")");
        }
    }

    @Override
    public void addNotify() {
        super.addNotify();
        // Shown again after its press, it stays idle. Shown again before the press, it resumes
        // from the seconds left.
        if (remaining >= 0 && !timedOut) {
            setText(text + " (" + remaining + ")");
            timer.start();
        }
    }

    @Override
    public void removeNotify() {
        timer.stop();
        super.removeNotify();
    }

    public boolean getTimedOut() {
        return timedOut;
    }
}
