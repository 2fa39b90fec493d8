/*
 * Shifts the red, green and blue channels of a colour by one shared signed amount, clamping each
 * channel to 0–255, and sets a clamped alpha. The darker and brighter variants all route through
 * brighterTranslucent, and the darker ones do it by negating the amount.
 */
package com.dalnono.elnero.util;

import java.awt.Color;

/**
 * Utility methods for colors
 */
public class ColorUtilities
{
    private ColorUtilities()
    {
    }
    
    public static Color darker(final Color color, final int amount)
    {
        return brighter(color, -amount);
    }

    public static Color brighter(final Color color, final int amount)
    {
        return brighterTranslucent(color, amount, 255);
    }

    /**
     * Each channel is clamped on its own, so the hue can shift near the limits: (250, 10, 128)
     * brightened by 20 gives (255, 30, 148).
     */
    public static Color brighterTranslucent(final Color color, final int amount, final int alpha)
    {
        int r = color.getRed() + amount;
        int b = color.getBlue() + amount;
        int g = color.getGreen() + amount;
        int a = alpha;
        if (a < 0)
        {
            a = 0;
        }
        if (a > 255)
        {
            a = 255;
        }
        if (r > 255)
        {
            r = 255;
        }
        if (r < 0)
        {
            r = 0;
        }
        if (g > 255)
        {
            g = 255;
        }
        if (g < 0)
        {
            g = 0;
        }
        if (b > 255)
        {
            b = 255;
        }
        if (b < 0)
        {
            b = 0;
        }
        return new Color(r, g, b, a);
    }

    public static Color darkerTranslucent(final Color color, final int amount, final int alpha)
    {
        return brighterTranslucent(color, -amount, alpha);
    }

    /**
     * Alpha is passed on unclamped, so a value outside 0–255 makes the Color constructor throw
     * IllegalArgumentException.
     */
    public static Color makeTranslucent(final Color color, final int alpha)
    {
        return new Color(color.getRed(), color.getGreen(), color.getBlue(), alpha);
    }
}
