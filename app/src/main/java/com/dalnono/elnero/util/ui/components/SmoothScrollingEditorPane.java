package com.dalnono.elnero.util.ui.components;

import java.awt.Rectangle;

import javax.swing.JEditorPane;
import javax.swing.SwingConstants;

/**
 * Editor pane that scrolls by a few text lines per wheel or arrow step instead of by single
 * pixels.
 */
public class SmoothScrollingEditorPane extends JEditorPane {

    @Override
    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        if (orientation == SwingConstants.VERTICAL) {
            // One text line per step, but at least 16 pixels; e.g. a 13-pixel line height still
            // scrolls 16.
            return Math.max(16, getFontMetrics(getFont()).getHeight());
        }
        return super.getScrollableUnitIncrement(visibleRect, orientation, direction);
    }
}
