/*
 * Gives a panel a border of the look-and-feel color "3-main-dark-color" on all four sides, or an
 * empty zero-inset border when GraphicsUtil.useCustomLafFrameDecorations(false) is false. Every
 * constructor installs it through initComponents, and the overridden setBorder nests any caller's
 * border inside a fresh copy of it, so the outer frame is kept.
 */
package com.dalnono.elnero.util.ui.components;

import com.bulenkov.iconloader.util.GraphicsUtil;

import java.awt.Color;
import java.awt.LayoutManager;

import javax.swing.JPanel;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.MatteBorder;

/**
 * Custom JPanel with border
 *
 */
public class PanelWithMatteBorderAllSides extends JPanel {

    private static final int SIZE = 6;

    public PanelWithMatteBorderAllSides() {
        initComponents();
    }

    public PanelWithMatteBorderAllSides(boolean isDoubleBuffered) {
        super(isDoubleBuffered);
        initComponents();
    }

    public PanelWithMatteBorderAllSides(LayoutManager layout) {
        super(layout);
        initComponents();
    }

    public PanelWithMatteBorderAllSides(LayoutManager layout, boolean isDoubleBuffered) {
        super(layout, isDoubleBuffered);
        initComponents();        
    }

    private void initComponents(){
        // Calls super.setBorder directly so that the overridden setBorder does not wrap this
        // border inside a second copy.
        super.setBorder(getMatteBorder(SIZE));
    }

    private Border getMatteBorder(int width) {

        // The color and the decoration check are read again on each call, so every new border
        // reflects the current defaults.
        Color borderColor = UIManager.getLookAndFeelDefaults().getColor("3-main-dark-color");

        if (!GraphicsUtil.useCustomLafFrameDecorations(false)) {
            return new EmptyBorder(0, 0, 0, 0);
        } else {
            return new MatteBorder(width, width, width, width, borderColor);
        }
    }

    @Override
    public void setBorder(Border border) {
        // The caller's border becomes the inner border, inside the six-pixel frame.
        super.setBorder(new CompoundBorder(getMatteBorder(SIZE), border));
    }
}
