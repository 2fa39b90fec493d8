package com.dalnono.elnero.reporting.pdf;

import com.lowagie.text.Font;
import com.lowagie.text.FontFactory;
import com.lowagie.text.Rectangle;

import java.awt.Color;
import java.util.ArrayList;

/**
 * The report's table style: bold Helvetica on light grey for header cells, plain Helvetica on
 * white for body cells, bottom borders only. No fallback fonts are added.
 */
public class DefaultiTextStyle extends iTextStyle {

    public DefaultiTextStyle() {
        // Takes the fonts registered with FontFactory when the style is built. The empty base font
        // list means no fallback is tried.
        availableFonts = FontFactory.getRegisteredFonts();
        baseFontList = new ArrayList<>();
    }

    @Override
    public Color getBackColor(boolean header) {
        // Only the background, size and style differ between header and body. Colour, padding and
        // border are the same for both.
        return header ? new Color(230, 230, 230) : Color.WHITE;
    }

    @Override
    public String getFontType(boolean header) {
        return FontFactory.HELVETICA;
    }

    @Override
    public float getFontSize(boolean header) {
        return header ? 10f : 9f;
    }

    @Override
    public int getFontStyle(boolean header) {
        return header ? Font.BOLD : Font.NORMAL;
    }

    @Override
    public Color getFontColor(boolean header) {
        return Color.DARK_GRAY;
    }

    @Override
    public int getPadding(boolean header) {
        return 4;
    }

    @Override
    public int getBorder(boolean header) {
        return Rectangle.BOTTOM;
    }
}
