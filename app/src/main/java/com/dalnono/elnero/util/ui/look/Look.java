/*
 * Shared palette of Swing colours and borders, grouped by the kind of panel they style. Every
 * member is a static field built once when the class loads, with no methods, so all users share
 * the same Color and Border instances.
 */
package com.dalnono.elnero.util.ui.look;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

/**
 * Look and feel constants.
 *
 */
public class Look
{
    //============================================================
    // Control panels
    //============================================================
    public static final Color CONTROL_PANEL_BACKCOLOUR = new Color(0xCCCCCC);
    /**
     * LineBorder takes colour, thickness in pixels and rounded corners, here a 1 px rounded line.
     * Colours are packed 0xRRGGBB ints, so 0xDDDDDD is red, green and blue each 221, fully opaque.
     */
    public static final Border CONTROL_PANEL_BORDER = new LineBorder(new Color(0xDDDDDD), 1, true);
    
    //============================================================
    // Headers
    //============================================================
    public static final Color HEADER_BACKCOLOUR = new Color(0xD5D5D5);
    public static final Color HEADER_TITLE_COLOUR = new Color(0x333333);
    
    private static Border HEADER_INNER_BORDER = new LineBorder(new Color(0x3A3A3A), 2, true);
    private static Border HEADER_OUTER_BORDER = new LineBorder(new Color(0x2F2F2F), 1, true);

    /**
     * An EmptyBorder with all four insets zero takes no space and paints nothing, so a component
     * given it shows no border.
     */
    public static final Border HEADER_BORDER = new EmptyBorder(0, 0, 0,0 );

    
    //============================================================
    // Subheader
    //============================================================
    public static final Color SUBHEADER_BACKCOLOUR = new Color(0xEEEEEE);
    public static final Color SUBHEADER_TITLE_COLOUR = new Color(0x538CE1);

    private static Border SUBHEADER_INNER_BORDER = new LineBorder(new Color(0xE6E6E6), 1, true);
    private static Border SUBHEADER_OUTER_BORDER = new LineBorder(new Color(0xD5D5D5), 1, true);
    public static final Border SUBHEADER_BORDER = new EmptyBorder(0, 0, 0, 0);

    //============================================================
    // Normal panels
    //============================================================
    public static final Color PANEL_BACKCOLOUR = new Color(0x999999);
    /**
     * Thickness 0 means this LineBorder paints no line and adds no insets, despite its colour and
     * rounding.
     */
    public static final Border PANEL_BORDER = new LineBorder(new Color(0xDDDDDD), 0, true);
    public static final Color PANEL_TITLE_COLOUR = new Color(0x000000);

    //============================================================
    // Highlight
    //============================================================
    public static final Color HIGHLIGHT_BACKCOLOUR = new Color(0xCACACD);
    public static final Border HIGHLIGHT_BORDER = new LineBorder(new Color(0xFFFFFF), 3, true);
    public static final Color HIGHLIGHT_TEXTCOLOUR = new Color(0xFFFFFF);
    public static final Color HIGHLIGHT_TITLE_COLOUR1 = new Color(0x003366);
    public static final Color HIGHLIGHT_TITLE_COLOUR2 = new Color(0xFFFFFF);

    //============================================================
    // Low light
    //============================================================
    public static final Color LOWLIGHT_BACKCOLOUR = new Color(0xF8F8F8);
    /**
     * Unlike the other line borders, false here gives square corners.
     */
    public static final Border LOWLIGHT_BORDER = new LineBorder(new Color(0xDDDDDD), 1, false);
    public static final Color LOWLIGHT_TEXTCOLOUR = new Color(0xBBBBBB);
    public static final Color LOWLIGHT_TITLE_COLOUR = new Color(0x538CDF);

    //============================================================
    // Groups
    //============================================================
    public static final Border GROUP_BORDER = new TitledBorder( PANEL_BORDER );
    public static final Color GROUP_TITLE_COLOUR = Color.BLACK;
}
