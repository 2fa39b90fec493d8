package com.dalnono.elnero.util.ui.treelist;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.RenderingHints;

import javax.swing.Action;
import javax.swing.JButton;

/**
 * The expand/collapse triangle of a tree list row: pointing right when collapsed, down when
 * expanded.
 */
class ExpandButton2 extends JButton {

    private boolean _expanded;

    ExpandButton2(Action action) {
        super(action);
        // The action supplies only the behaviour. Its name is not shown; the triangle is painted
        // instead.
        setText(null);
        setBorderPainted(false);
        setContentAreaFilled(false);
        setFocusable(false);
        setOpaque(false);
        // Fixed size of 14 x 14 pixels.
        Dimension size = new Dimension(14, 14);
        setPreferredSize(size);
        setMinimumSize(size);
    }

    void setExpanded(boolean expanded) {
        // Repaints only when the state actually changes.
        if (_expanded != expanded) {
            _expanded = expanded;
            repaint();
        }
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Painting on a copy keeps the antialiasing hint and the colour off the caller's graphics.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2.setColor(getModel().isRollover() ? Color.DARK_GRAY : Color.GRAY);
        int cx = getWidth() / 2;
        int cy = getHeight() / 2;
        // At 14 x 14: centre (7, 7) and s = 3. Expanded points are (4, 6), (10, 6), (7, 10);
        // collapsed points are (6, 4), (10, 7), (6, 10). s / 2 is integer division, giving 1 here.
        int s = Math.min(getWidth(), getHeight()) / 4;
        Polygon p = new Polygon();
        if (_expanded) {
            p.addPoint(cx - s, cy - s / 2);
            p.addPoint(cx + s, cy - s / 2);
            p.addPoint(cx, cy + s);
        } else {
            p.addPoint(cx - s / 2, cy - s);
            p.addPoint(cx + s, cy);
            p.addPoint(cx - s / 2, cy + s);
        }
        g2.fill(p);
        g2.dispose();
    }
}
