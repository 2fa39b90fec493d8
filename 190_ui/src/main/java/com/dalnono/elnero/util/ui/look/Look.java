/*
 * Shared palette of background, text and title colors, plus border instances for each UI area:
 * control panel, header, subheader, panel, highlight, lowlight and group. Everything that other
 * code can use is exposed as a public static constant.
 */
package com.dalnono.elnero.util.ui.look;

import java.awt.Color;

import javax.swing.border.Border;
import javax.swing.border.EmptyBorder;
import javax.swing.border.LineBorder;
import javax.swing.border.TitledBorder;

public class Look
{
    public final static Color CONTROL_PANEL_BACKCOLOUR = new Color(0xccccccc);
    public final static Border CONTROL_PANEL_BORDER = new LineBorder(
            new Color(0xddddddd), 1, true);
    
    public final static Color HEADER_BACKCOLOUR = new Color(0xd5d5d5);
    public final static Color HEADER_TITLE_COLOUR = new Color(0x333333);
    private static Border HEADER_INNER_BORDER = new LineBorder(
            new Color(0x3a3a3a), 2, true);
    private static Border HEADER_OUTER_BORDER = new LineBorder(
            new Color(0x2f2f2f), 1, true);
    /**
     * An EmptyBorder with all insets 0 takes no space and paints nothing. SUBHEADER_BORDER is
     * built the same way.
     */
    public final static Border HEADER_BORDER = new EmptyBorder(0, 0, 0, 0);

    public final static Color SUBHEADER_BACKCOLOUR = new Color(0xeeeeeee);
    public final static Color SUBHEADER_TITLE_COLOUR = new Color(0x538ce1);
    private static Border SUBHEADER_INNER_BORDER = new LineBorder(
            new Color(0xe6e6e6), 1, true);
    private static Border SUBHEADER_OUTER_BORDER = new LineBorder(
            new Color(0xd5d5d5), 1, true);
    public final static Border SUBHEADER_BORDER = new EmptyBorder(0, 0, 0, 0);

    
    public final static Color PANEL_BACKCOLOUR = new Color(0x999999);
    /**
     * With thickness 0 this LineBorder has zero insets and draws no line, yet GROUP_BORDER still
     * wraps it.
     */
    public final static Border PANEL_BORDER = new LineBorder(
            new Color(0xddddddd), 0, true);
    public final static Color PANEL_TITLE_COLOUR = new Color(0x000000);

    public final static Color HIGHLIGHT_BACKCOLOUR = new Color(0xcacacd);  
    public final static Border HIGHLIGHT_BORDER = new LineBorder(
            new Color(0xffffff), 3, true);
    public final static Color HIGHLIGHT_TEXTCOLOUR = new Color(0xfffffff);
    public final static Color HIGHLIGHT_TITLE_COLOUR1 = new Color(0x538ce1);  
    public final static Color HIGHLIGHT_TITLE_COLOUR2 = new Color(0xfffffff);
    
    public final static Color LOWLIGHT_BACKCOLOUR = new Color(0xf8f8f8);
    /**
     * Unlike the other line borders here, this one has square corners because its rounded flag is
     * false.
     */
    public final static Border LOWLIGHT_BORDER = new LineBorder(
            new Color(0xddddddd), 1, false);
    public final static Color LOWLIGHT_TEXTCOLOUR = new Color(0xbbbbbbb);
    public final static Color LOWLIGHT_TITLE_COLOUR = new Color(0x538cdf);

    /**
     * Static fields initialize in textual order, so PANEL_BORDER must stay declared above this
     * line; moved below it, the TitledBorder would receive null. It has no title text, and because
     * it is one shared instance, calling setTitle on it would change every component that uses it.
     */
    public final static Border GROUP_BORDER = new TitledBorder(PANEL_BORDER);
    public final static Color GROUP_TITLE_COLOUR = new Color(0x048d5);
}
