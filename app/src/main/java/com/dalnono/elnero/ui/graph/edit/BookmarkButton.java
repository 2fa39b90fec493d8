package com.dalnono.elnero.ui.graph.edit;

import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JButton;

/**
 * The detail panel's bookmark button: paints a bookmark in the colour of the part's bookmark.
 */
class BookmarkButton extends JButton {
    private Color _color;

    public void setColor(Color color) {
        _color = color;
        repaint();
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (_color != null) {
            // Draws on a copy so changes made while drawing do not reach the button's own
            // graphics; the copy is disposed after.
            Graphics2D g2d = (Graphics2D) g.create();
            // Half the shorter side, centred: a 40x20 button gets a 10-pixel bookmark at (15, 5).
            int size = Math.min(getWidth(), getHeight()) / 2;
            GraphicsUtils.drawBookMark(g2d, (getWidth() - size) / 2, (getHeight() - size) / 2, size, size, _color, getModel().isRollover());
            g2d.dispose();
        }
    }
}
