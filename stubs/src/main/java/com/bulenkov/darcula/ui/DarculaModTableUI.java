/*
 * Stand-in for com.bulenkov.darcula.ui.DarculaModTableUI of a patched Darcula (the served
 * org.freeplane.bulenkov:darcula 2021.7 lacks it): the row metrics of the small and the normal
 * tree-list table.
 */
package com.bulenkov.darcula.ui;

import java.awt.FontMetrics;

public class DarculaModTableUI {

    /** Pixels of a row around its content: 2 in the small table, 4 in the normal one. */
    public static int getMargin(boolean small) {
        return small ? 2 : 4;
    }

    /**
     * Row height for text in the given metrics: one text line, plus the given number of extra
     * pixels (callers pass 6 for the small table, 16 for the normal one), plus the margin.
     */
    public static int getHeight(boolean small, FontMetrics metrics, int lines) {
        return metrics.getHeight() + lines + getMargin(small);
    }
}
