/*
 * A toggle button whose horizontal position in its parent is pinned, whatever its layout asks for.
 */
package com.dalnono.elnero.util.ui.components;

import javax.swing.Action;
import javax.swing.JToggleButton;

/**
 * Forces a JToggleButton to have its left edge set to 1.
 */
public class LeftAlignedToggleButton extends JToggleButton {
    public LeftAlignedToggleButton() {
    }

    public LeftAlignedToggleButton(String text) {
        super(text);
    }

    public LeftAlignedToggleButton(Action a) {
        super(a);
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The x a layout manager passes is discarded while y, width and height are kept, so a
        // button laid out at x = 40 still sits at x = 1.
        super.setBounds(1, y, width, height);
    }    
}
