/*
 * Holds a fixed colour palette and two helpers that colour a Swing component according to its
 * type. Each helper checks the type in order and applies the matching constant. JComboBox has an
 * empty branch in both, so combo boxes keep their own colours, while any type without a branch
 * gets the default colour.
 */
package com.dalnono.elnero.ui.graph.edit;

import java.awt.Color;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class SummaryLAF {
    
    public static final Color COLOR_LABEL_FG = Color.WHITE;
    public static final Color COLOR_LABEL_FG_HIGHLIGHT = Color.LIGHT_GRAY;
    public static final Color COLOR_PANEL_BG = Color.DARK_GRAY;
    public static final Color COLOR_TEXTFIELD_BG = Color.GRAY;
    public static final Color COLOR_TEXTFIELD_FG = Color.WHITE;
    public static final Color COLOR_BUTTON_BG = Color.DARK_GRAY;
    public static final Color COLOR_BUTTON_FG = Color.BLACK;
    
    public static final Color COLOR_DEFAULT_BG = Color.DARK_GRAY;
    public static final Color COLOR_DEFAULT_FG = Color.WHITE;
    
    /**
     * Neither helper below applies these near-white notes colours; they stand apart from the dark
     * scheme.
     */
    public static final Color COLOR_NOTES_PANELS_BG = new Color(250,250,250);
    public static final Color COLOR_NOTES_PANELS_FG = Color.BLACK;
    
    /**
     * For example, a JLabel has no branch here and so gets COLOR_DEFAULT_BG, although a label
     * shows its background only when opaque.
     */
    public static void setBackgroundColor(JComponent comp) {
          if (comp instanceof JPanel) {
                    comp.setBackground(SummaryLAF.COLOR_PANEL_BG);
            }  else if (comp instanceof JTextField) {
                    comp.setBackground(SummaryLAF.COLOR_TEXTFIELD_BG);
            } else if (comp instanceof JButton) {
                    comp.setBackground(SummaryLAF.COLOR_BUTTON_BG);
            } else if (comp instanceof JComboBox) {
            }  else {
                    comp.setBackground(SummaryLAF.COLOR_DEFAULT_BG);
            }
    }
    
    /**
     * JPanel has no foreground branch, so a panel falls to COLOR_DEFAULT_FG (white).
     */
    public static void setForegroundColor(JComponent comp) {
          if (comp instanceof JTextField) {
                    comp.setForeground(SummaryLAF.COLOR_TEXTFIELD_FG);
            } else if (comp instanceof JLabel) {
                    comp.setForeground(SummaryLAF.COLOR_LABEL_FG);
            } else if (comp instanceof JButton) {
                    comp.setForeground(SummaryLAF.COLOR_BUTTON_FG);
            } else if (comp instanceof JComboBox) {
            }  else {
                    comp.setForeground(SummaryLAF.COLOR_DEFAULT_FG);
            }
    }
}
