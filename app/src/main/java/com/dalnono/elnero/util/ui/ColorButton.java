package com.dalnono.elnero.util.ui;

import java.awt.Color;
import java.awt.Graphics;

import javax.swing.JButton;

/**
 * A small button that shows its background colour as a swatch.
 */
public class ColorButton extends JButton {

    public ColorButton() {
        setContentAreaFilled(false);
        setFocusPainted(false);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // The background fills the whole button. The outline turns white while the mouse is over
        // it.
        g.setColor(getBackground());
        g.fillRect(0, 0, getWidth(), getHeight());
        g.setColor(getModel().isRollover() ? Color.WHITE : Color.GRAY);
        // Subtracting one keeps the outline inside the bounds.
        g.drawRect(0, 0, getWidth() - 1, getHeight() - 1);
    }
}
