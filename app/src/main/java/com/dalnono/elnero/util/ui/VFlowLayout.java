package com.dalnono.elnero.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays the visible components out top to bottom, each stretched to the container width and given
 * its preferred height, with a horizontal margin, a vertical gap between components and a margin
 * above the first and below the last.
 */
public class VFlowLayout implements LayoutManager {

    private final int _hgap;
    private final int _vgap;
    private final int _vmargin;

    public VFlowLayout(int vgap) {
        this(0, vgap);
    }

    public VFlowLayout(int hgap, int vgap) {
        this(hgap, vgap, 0);
    }

    public VFlowLayout(int hgap, int vgap, int vmargin) {
        _hgap = hgap;
        _vgap = vgap;
        _vmargin = vmargin;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        return layoutSize(parent, false);
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        return layoutSize(parent, true);
    }

    private Dimension layoutSize(Container parent, boolean minimum) {
        synchronized (parent.getTreeLock()) {
            int width = 0;
            int height = 0;
            int count = 0;
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    Dimension d = minimum ? c.getMinimumSize() : c.getPreferredSize();
                    width = Math.max(width, d.width);
                    height += d.height;
                    count++;
                }
            }
            if (count > 1) {
                height += (count - 1) * _vgap;
            }
            Insets in = parent.getInsets();
            return new Dimension(width + 2 * _hgap + in.left + in.right,
                    height + 2 * _vmargin + in.top + in.bottom);
        }
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int x = in.left + _hgap;
            int y = in.top + _vmargin;
            int width = parent.getWidth() - in.left - in.right - 2 * _hgap;
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    int h = c.getPreferredSize().height;
                    c.setBounds(x, y, width, h);
                    y += h + _vgap;
                }
            }
        }
    }
}
