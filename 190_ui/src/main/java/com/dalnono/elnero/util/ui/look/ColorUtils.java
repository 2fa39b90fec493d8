/*
 * Maps one 0..1 shade value onto a lighter or darker copy of a color, splitting the range at 0.5
 * and blending each channel toward white or black.
 */
package com.dalnono.elnero.util.ui.look;

import java.awt.Color;

public class ColorUtils
{
    public static Color getShade(Color color, double d)
    {
        // For example, d=0.75 lightens by 0.5, d=0.5 darkens by 0 and returns the same channels,
        // d=0 gives black and d=1 gives white.
        if(d > .5)
        {
            d = (d - .5) * 2;
            return getLighter(color, d);
        }
        else
        {
            d = (.5 - d) * 2;
            return getDarker(color, d);
        }
    }

    public static Color getLighter(Color color, double d)
    {
        double r = color.getRed();
        double g = color.getGreen();
        double b = color.getBlue();
        double max = 255.0;
        // For r=100 and d=0.5 this gives 100+155*0.5=177.5, which the int cast truncates to 177.
        double rn = r + ((max - r) * d);
        double gn = g + ((max - g) * d);
        double bn = b + ((max - b) * d);
        // The result is opaque. A d outside 0..1 yields channels outside 0..255, which this
        // constructor rejects with IllegalArgumentException.
        Color shade = new Color((int)rn, (int)gn, (int)bn);
        return shade;
    }

    public static Color getDarker(Color color, double d)
    {
        double r = color.getRed();
        double g = color.getGreen();
        double b = color.getBlue();
        double rn = r - (r * d);
        double gn = g - (g * d);
        double bn = b - (b * d);
        Color shade = new Color((int)rn, (int)gn, (int)bn);
        return shade;
    }
}
