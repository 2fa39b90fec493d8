/*
 * Draws a small two-stroke downward chevron centred in the component it paints on, and turns a
 * JButton into a borderless popup arrow button using it. setupPopupButton installs one ArrowIcon
 * plus two hooks that both change its colour. The first is a button UI whose update step matches
 * the colour to the enabled state before each paint. The second is a model listener that switches
 * to a hover colour on rollover. Colours come from look-and-feel keys unless a foreground is
 * passed in.
 */
package com.dalnono.elnero.util.ui.components;

import com.bulenkov.iconloader.util.GraphicsConfig;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.BorderFactory;
import javax.swing.ButtonModel;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.plaf.basic.BasicButtonUI;

public class ArrowIcon implements Icon {
    private final int _width;
    private int _height;
    private Color _arrowColor;

    public ArrowIcon(int width, int height, Color arrowColor) {
        this._width = width;
        this._height = height;
        this._arrowColor = arrowColor;
    }

    /**
     * The arrow is placed from c's full size, not from x, y or the icon's own size, and is capped
     * at 10 by 6 pixels. For a 25 by 20 component, width 10 and height 6 give offsets of 7 and 7.
     * The strokes then run from (0,0) to (5,6) to (10,0).
     */
    public void paintIcon(Component c, Graphics graphics, int x, int y) {
        Graphics2D g = (Graphics2D)graphics;
        GraphicsConfig config = new GraphicsConfig(g);
        int w = c.getWidth();
        int h = c.getHeight();
        g.setColor(this._arrowColor);
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_NORMALIZE);
        int height = 6 < h ? 6 : h;
        int width = 10 < w ? 10 : w;
        int offsetY = (h - height) / 2;
        int offsetX = (w - width) / 2;
        g.setStroke(new BasicStroke(2.0F));
        g.translate(offsetX, offsetY);
        g.drawLine(0, 0, 5, height);
        g.drawLine(5, height, width, 0);
        // The translation is undone so later painting with this Graphics uses its original origin.
        g.translate(-offsetX, -offsetY);
        config.restore();
    }

    public void setArrowForeground(Color color) {
        this._arrowColor = color;
    }

    public Color getArrowForeground() {
        return this._arrowColor;
    }

    public void setIconHeight(int height) {
        this._height = height;
    }

    public int getIconWidth() {
        return this._width;
    }

    public int getIconHeight() {
        return this._height;
    }

    /**
     * A non-null fg becomes the normal arrow colour, and bg sets the button background. The icon
     * is 25 wide and as tall as the button's preferred height at the time of the call.
     */
    public static void setupPopupButton(final JButton popupButton, Color fg, Color bg) {
        Color defaultColor;
        if (fg != null) {
            defaultColor = fg;
        } else {
            defaultColor = UIManager.getLookAndFeelDefaults().getColor("ComboBox.darculaMod.arrowButtonForeground");
        }

        final ArrowIcon icon = new ArrowIcon(25, popupButton.getPreferredSize().height, defaultColor);
        final Color disabledArrowColor = UIManager.getLookAndFeelDefaults().getColor("ComboBox.darculaMod.arrowButtonDisabledForeground");
        // A button that is already disabled at setup starts in the disabled colour.
        if (!popupButton.isEnabled()) {
            icon.setArrowForeground(disabledArrowColor);
        }

        popupButton.setUI(new BasicButtonUI() {
            // This runs on every repaint, so later enabling or disabling shows without a property
            // listener. Colours are compared by RGB: an enabled button still showing the disabled
            // colour gets the default back, and a disabled one gets the disabled colour.
            public void update(Graphics g, JComponent c) {
                Color arrowColor = icon.getArrowForeground();
                if (popupButton.isEnabled()) {
                    if (arrowColor.getRGB() == disabledArrowColor.getRGB()) {
                        icon.setArrowForeground(defaultColor);
                    }
                } else if (arrowColor.getRGB() != disabledArrowColor.getRGB()) {
                    icon.setArrowForeground(disabledArrowColor);
                }

                super.update(g, c);
            }
        });
        popupButton.setBackground(bg);
        popupButton.setBorderPainted(false);
        popupButton.setRolloverEnabled(true);
        popupButton.setIcon(icon);
        popupButton.setBorder(BorderFactory.createEmptyBorder());
        popupButton.getModel().addChangeListener(new ChangeListener() {
            private boolean _hovered = false;

            // _hovered remembers the last rollover state, so the colour changes only on a real
            // enter or leave, not on the pressed or armed changes the same model reports. Rollover
            // is ignored while the button is disabled.
            public void stateChanged(ChangeEvent e) {
                if (popupButton.isEnabled()) {
                    ButtonModel model = (ButtonModel)e.getSource();
                    if (model.isRollover() != this._hovered) {
                        this._hovered = model.isRollover();
                        if (this._hovered) {
                            icon.setArrowForeground(UIManager.getLookAndFeelDefaults().getColor("7-focus-color"));
                        } else {
                            icon.setArrowForeground(defaultColor);
                        }

                    }
                }
            }
        });
    }
}
