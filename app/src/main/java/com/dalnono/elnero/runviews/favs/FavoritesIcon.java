/*
 * Square icon of the tiny icon size that paints a shaded fat pentagram in two colors read from the
 * look and feel.
 */
package com.dalnono.elnero.runviews.favs;

import com.dalnono.elnero.util.IconSize;
import com.dalnono.elnero.util.ui.GraphicsUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;

import javax.swing.Icon;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

public class FavoritesIcon implements Icon {
    private final int iconSize = IconSize.TINY.getSize();

    @Override
    public int getIconWidth() {
        return iconSize;
    }

    @Override
    public int getIconHeight() {
        return iconSize;
    }

    protected void draw(Graphics2D g2D, int h, Component c) {
        UIDefaults laf = UIManager.getLookAndFeelDefaults();
        Color color1 = laf.getColor("run-favorites-icon-color1");
        Color color2 = laf.getColor("run-favorites-icon-color2");
        GraphicsUtils.drawShadedFatPentagram(g2D, 0, 0, h, h, color1, color2);
    }

    @Override
    public void paintIcon(Component c, Graphics g, int x, int y) {
        // Other Graphics types paint nothing.
        if(g instanceof Graphics2D) {
            Graphics2D g2D = (Graphics2D) g;
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
            AffineTransform oldTransform = g2D.getTransform();

            // Drawing is done at ten times the size under a 0.1 scale. For example, with a 16
            // pixel size at x 3, h becomes 160 and x becomes 30, which maps back to pixel 3 on
            // screen.
            double scale = 0.1f;
            g2D.scale(scale, scale);
            x = (int) (x / scale);
            y = (int) (y / scale);
            int h = (int) (getIconHeight() / scale);    //Get the size before scaling
            g2D.translate(x,y);
            draw(g2D, h, c);
            // Restores the caller's transform so later painting on g is not scaled or shifted.
            g2D.setTransform(oldTransform);
        }
    }    
}
