package com.dalnono.elnero.util.ui.look;

import java.awt.Color;

public class ColorUtils {
    /**
     * Lighten or darken a colour. Gradient goes from darkest at 0.0, through
     * unchanged at 0.5 and to whitest at 1.0.
     * @param color The colour that should be changed.
     * @param shade The shade factor.
     * @return The changed colour.
     */
    public static Color getShade(Color color, double shade){
        // Example: 0.75 lightens by 50%, 0.25 darkens by 50%, and exactly 0.5 darkens by 0%,
        // returning the same RGB.
        if(shade > 0.5)
            return getLighter(color, (shade-0.5) *2.0);
        else
            return getDarker(color, (0.5-shade) *2.0);
    }
    
    /**
     * Moves each channel toward 255 by the given fraction; 0.5 turns (100,0,0) into (177,127,127).
     * Alpha is dropped.
     */
    public static Color getLighter(Color color, double percent){
        double r = color.getRed();
        double g = color.getGreen();
        double b = color.getBlue();

        r = r + (255-r)*percent;
        g = g + (255-g)*percent;
        b = b + (255-b)*percent;

        // A fraction outside 0 to 1 gives channels outside 0 to 255 and the Color constructor
        // throws.
        return new Color((int)r, (int)g, (int)b);
    }

    /**
     * Scales each channel toward 0; 0.5 turns (200,100,50) into (100,50,25). Alpha is dropped.
     */
    public static Color getDarker(Color color, double percent){
        double r = color.getRed();
        double g = color.getGreen();
        double b = color.getBlue();

        r = r - r*percent;
        g = g - g*percent;
        b = b - b*percent;

        return new Color((int)r, (int)g, (int)b);
    }
}
