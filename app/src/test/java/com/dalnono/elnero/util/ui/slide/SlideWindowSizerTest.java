package com.dalnono.elnero.util.ui.slide;

import static org.junit.Assert.assertEquals;

import java.awt.Point;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JPanel;

import org.junit.Test;

/**
 * Slide windows: a drag inside the window with the default cursor neither fails nor moves it.
 */
public class SlideWindowSizerTest {

    @Test
    public void dragWithDefaultCursorLeavesTheWindowInPlace() {
        JPanel window = new JPanel();
        window.setBounds(40, 30, 200, 100);
        new SlideWindowSizer().setSource(window);
        // Drag from (50, 50) inside the 200×100 window, screen point (90, 80), button 1 held,
        // cursor never set.
        window.dispatchEvent(new MouseEvent(window, MouseEvent.MOUSE_DRAGGED, 0, InputEvent.BUTTON1_DOWN_MASK,
                50, 50, 90, 80, 0, false, MouseEvent.BUTTON1));
        // The window started at (40, 30) and must not have moved.
        assertEquals(new Point(40, 30), window.getLocation());
    }
}
