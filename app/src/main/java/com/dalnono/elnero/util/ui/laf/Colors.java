package com.dalnono.elnero.util.ui.laf;

import java.awt.Color;

/**
 * Colour arithmetic used for painting.
 */
public class Colors {

    private Colors() {
    }

    /**
     * Shade in the QuarkXPress sense: the colour at the given percentage over white, so 100 gives
     * the colour itself and 0 gives white. Alpha is kept.
     */
    public static Color getQuarkXPressShade(Color color, float percent) {
        // Clamped to 0..100; e.g. red 200 at 50% gives 255 - 55 * 0.5 = 227.5, rounded to 228.
        float f = Math.max(0f, Math.min(100f, percent)) / 100f;
        return new Color(shade(color.getRed(), f), shade(color.getGreen(), f), shade(color.getBlue(), f), color.getAlpha());
    }

    private static int shade(int c, float f) {
        return Math.round(255 - (255 - c) * f);
    }

    /**
     * Moves the colour towards white by the given fraction (0.1 = 10%), or towards black when the
     * fraction is negative. Alpha is kept.
     */
    public static Color lighten(Color color, float amount) {
        float a = Math.max(-1f, Math.min(1f, amount));
        return new Color(lighten(color.getRed(), a), lighten(color.getGreen(), a), lighten(color.getBlue(), a), color.getAlpha());
    }

    private static int lighten(int c, float a) {
        // Clamped to -1..1; e.g. 100 at 0.5 gives 100 + 155 * 0.5 = 177.5, rounded to 178, and at
        // -0.5 gives 50.
        return a >= 0 ? Math.round(c + (255 - c) * a) : Math.round(c * (1 + a));
    }

    public static Color setAlpha(Color color, int alpha) {
        // Alpha must be 0..255; Color throws IllegalArgumentException otherwise.
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }
}
