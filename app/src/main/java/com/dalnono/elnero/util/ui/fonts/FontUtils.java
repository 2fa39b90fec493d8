package com.dalnono.elnero.util.ui.fonts;

import java.awt.Font;

import javax.swing.JLabel;

/**
 * Tool for manipulating Fonts.
 * 
 */
public class FontUtils {
    public static Font defaultFont() {
        //Any new JLabel will take the default UIDefaults Font.
        return new JLabel().getFont();
    }

    public static Font defaultScaled(float change) {
        return scale(defaultFont(), change);
    }

    public static Font defaultStyledScaled(int style, float change) {
        return defaultScaled(change).deriveFont(style);
    }

    public static Font scale(Font font, float change){
        // Change is added to the point size: 12 with -2 gives 10.
        return font.deriveFont(font.getSize() + change);
    }

    /**
     * Grows or shrinks by the registry size minus OtherComponentsFontSize.DEFAULT; e.g. DEFAULT+2
     * adds 2 points. Null and a zero difference return the same font.
     */
    public static Font scale(Font font){
        if(font != null){
            FontSizeRegistry registry = FontSizeRegistry.getDefault();
            int currentSize = registry.getFontSize("otherComponentsFontSize");
            int sizeDiff = currentSize - OtherComponentsFontSize.DEFAULT;
            if(sizeDiff != 0){
                font = FontUtils.scale(font, sizeDiff);
            }
        }
        return font;
    }

    /**
     * How many points the user's size for other components differs from the default.
     */
    public static int getSizeDiff() {
        return FontSizeRegistry.getDefault().getFontSize("otherComponentsFontSize") - OtherComponentsFontSize.DEFAULT;
    }
}
