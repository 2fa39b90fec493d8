package com.dalnono.elnero.util.ui;

import javax.swing.JComponent;
import javax.swing.Timer;

import java.awt.Color;

/**
 * Draws attention to a component by switching its background to a colour and back a few times.
 */
public class ComponentFlasher {

    private ComponentFlasher() {
    }

    public static void flash(JComponent component, Color color) {
        flash(component, color, 250, 4);
    }

    /**
     * Shows the colour for periodMillis, then the original background for periodMillis, times
     * over.
     */
    public static void flash(final JComponent component, final Color color, int periodMillis, final int times) {
        if (component == null || color == null) {
            return;
        }
        final Color original = component.getBackground();
        final boolean opaque = component.isOpaque();
        // With times 4 the timer ticks nine times. The colour shows on steps 0, 2, 4 and 6, the
        // original on the rest, and the timer stops after step 8.
        final int[] step = {0};
        final Timer timer = new Timer(periodMillis, null);
        timer.addActionListener(e -> {
            boolean on = step[0] % 2 == 0 && step[0] < 2 * times;
            // The component is made opaque while coloured so the background gets painted. Its own
            // opacity comes back with the original colour.
            component.setOpaque(on || opaque);
            component.setBackground(on ? color : original);
            component.repaint();
            step[0]++;
            if (step[0] > 2 * times) {
                timer.stop();
            }
        });
        timer.setInitialDelay(0);
        timer.start();
    }
}
