package com.dalnono.elnero.util.ui.components;

import java.awt.Color;

import javax.swing.border.MatteBorder;

/**
 * A matte border drawn on the left side only.
 */
public class MatteBorderLeft extends MatteBorder {

    /**
     * Insets are top, left, bottom, right, so only the left edge gets the width and colour.
     */
    public MatteBorderLeft(int width, Color color) {
        super(0, width, 0, 0, color);
    }
}
