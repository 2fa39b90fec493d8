package com.dalnono.elnero.util.ui.slide;

import java.awt.Color;

/**
 * Colours of the slide windows; the translucent variants are used while a window is not active.
 */
class Constants {

    static final Color BORDER_COLOR = new Color(120, 120, 120);
    /**
     * Alpha 128 of 255 makes the border about half transparent.
     */
    static final Color BORDER_COLOR_TRANS = new Color(120, 120, 120, 128);
    static final Color WINDOW_COLOR = new Color(60, 63, 65);
    /**
     * Alpha 200 of 255 keeps the inactive window mostly opaque.
     */
    static final Color WINDOW_COLOR_TRANS = new Color(60, 63, 65, 200);
    static final Color TAB_LABEL_COLOR = new Color(220, 220, 220);

    private Constants() {
    }
}
