package com.dalnono.elnero.util.ui.fonts;

/**
 * The text antialiasing choices offered in the Display options (stored as their text under
 * "fontAntialiasing").
 */
public enum FontAAValues {
    OFF("Off"),
    ON("On"),
    GASP("GASP"),
    LCD_HRGB("LCD HRGB"),
    DEFAULT("Default");

    private final String _text;

    FontAAValues(String text) {
        _text = text;
    }

    public static FontAAValues[] getArray() {
        return values();
    }

    @Override
    public String toString() {
        // This text is the stored value, so changing it no longer matches stored choices.
        return _text;
    }
}
