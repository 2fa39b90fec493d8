/*
 * Builds and caches, one per colour, a 100 by 100 ARGB image holding a radial glow that fades from
 * the colour at its centre to full transparency at its edge.
 */
package com.dalnono.elnero.util.ui.button;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.image.BufferedImage;
import java.util.Map;
import java.util.WeakHashMap;

public class HighlightFactory {
    private static final Map<Color, BufferedImage> templates = new WeakHashMap();

    private static BufferedImage getHightlightTemplate(Color color) {
        // Each image is drawn once per colour and then reused; the WeakHashMap lets an entry go
        // once its Color key is no longer referenced elsewhere.
        if (!templates.containsKey(color)) {
            BufferedImage template = new BufferedImage(100, 100, BufferedImage.TYPE_INT_ARGB);
            Graphics2D g2d = template.createGraphics();
            // Masking with 16777215 keeps the red, green and blue bytes and zeroes alpha, so the
            // gradient ends in the same hue, fully transparent.
            Color transparent = new Color(color.getRGB() & 16777215, true);
            g2d.setPaint(new RadialGradientPaint(50.0F, 50.0F, 50.0F, new float[]{0.0F, 1.0F}, new Color[]{color, transparent}));
            g2d.fillRect(0, 0, 100, 100);
            g2d.dispose();
            templates.put(color, template);
        }

        return templates.get(color);
    }
}
