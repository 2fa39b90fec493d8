/*
 * A bold, opaque JLabel with panel colours and font from the application's look-and-feel defaults,
 * padded 3 pixels on the left and 9 on the right.
 */
package com.dalnono.elnero.util.ui.components;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.SwingConstants;
import javax.swing.UIDefaults;
import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;

public class LabelWithBackground extends JLabel {
    private static final int LEFT_BORDER = 3;
    
    public LabelWithBackground(String text) {
        super(text);
        this.initCustom();
    }

    public LabelWithBackground() {
        this.initCustom();
    }

    private void initCustom() {
        UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();
        this.setBackground(LAF.getColor("Label.darculaMod.panelBackground"));
        this.setForeground(LAF.getColor("Label.darculaMod.panelForeground"));
        this.setFont(LAF.getFont("Label.font").deriveFont(Font.BOLD));
        this.setHorizontalAlignment(SwingConstants.LEFT);
        this.setBorder(BorderFactory.createEmptyBorder(0, LEFT_BORDER, 0, 9));
        // JLabel is transparent by default, so opacity is needed for the background colour to be
        // painted.
        this.setOpaque(true);
    }
    
    /**
     * Gives other components the same 3-pixel left padding so their text lines up with these
     * labels; the right side is 0.
     */
    public static Border getBorderCustom() {
        return new EmptyBorder(0, LEFT_BORDER, 0, 0);
    }
}
