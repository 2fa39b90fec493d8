package com.dalnono.elnero.util.ui;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

/**
 * Lays out the visible components in rows of equal cells: as many columns as fit cells of the
 * minimum width, the cells stretched to fill the width, every cell the given height.
 */
public class WrapGridLayout implements LayoutManager {

    private final int _cellHeight;
    private final int _minCellWidth;
    private final int _hgap;
    private final int _vgap;

    public WrapGridLayout(int cellHeight, int minCellWidth, int hgap, int vgap) {
        _cellHeight = cellHeight;
        _minCellWidth = minCellWidth;
        _hgap = hgap;
        _vgap = vgap;
    }

    @Override
    public void addLayoutComponent(String name, Component comp) {
    }

    @Override
    public void removeLayoutComponent(Component comp) {
    }

    private int visibleCount(Container parent) {
        int n = 0;
        for (Component c : parent.getComponents()) {
            if (c.isVisible()) {
                n++;
            }
        }
        return n;
    }

    private int columns(Container parent) {
        Insets in = parent.getInsets();
        int width = parent.getWidth() - in.left - in.right;
        return Math.max(1, (width + _hgap) / (_minCellWidth + _hgap));
    }

    @Override
    public Dimension preferredLayoutSize(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int cols = columns(parent);
            int rows = (visibleCount(parent) + cols - 1) / cols;
            int height = rows * _cellHeight + Math.max(0, rows - 1) * _vgap;
            int width = cols * _minCellWidth + (cols - 1) * _hgap;
            return new Dimension(width + in.left + in.right, height + in.top + in.bottom);
        }
    }

    @Override
    public Dimension minimumLayoutSize(Container parent) {
        Insets in = parent.getInsets();
        return new Dimension(_minCellWidth + in.left + in.right, _cellHeight + in.top + in.bottom);
    }

    @Override
    public void layoutContainer(Container parent) {
        synchronized (parent.getTreeLock()) {
            Insets in = parent.getInsets();
            int cols = columns(parent);
            int width = parent.getWidth() - in.left - in.right;
            int cellWidth = Math.max(_minCellWidth, (width - (cols - 1) * _hgap) / cols);
            int i = 0;
            for (Component c : parent.getComponents()) {
                if (c.isVisible()) {
                    int col = i % cols;
                    int row = i / cols;
                    c.setBounds(in.left + col * (cellWidth + _hgap), in.top + row * (_cellHeight + _vgap), cellWidth, _cellHeight);
                    i++;
                }
            }
        }
    }
}
