package com.dalnono.elnero.util.ui.fonts;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.font.FontRenderContext;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.Rectangle2D;
import java.text.AttributedString;

/**
 * Paints text in a font, using the logical Dialog font (same style and size) for the characters
 * that font cannot display.
 */
public class FontFallbackStringPainter {

    private FontFallbackStringPainter() {
    }

    /**
     * Draws the text with its baseline at y and returns the baseline of the next line.
     */
    public static float paint(Graphics2D g, String text, Font font, Color color, float x, float y, boolean antialias) {
        if (text == null || text.isEmpty()) {
            // Empty or null text draws nothing but still advances by the font's point size.
            return y + font.getSize2D();
        }
        // Saved so forced antialiasing does not stay on the shared Graphics.
        Object oldHint = g.getRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING);
        if (antialias) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        }
        g.setColor(color);
        TextLayout layout = new TextLayout(createText(text, font).getIterator(), g.getFontRenderContext());
        layout.draw(g, x, y);
        // Put back only when this call changed it and an earlier value is known.
        if (antialias && oldHint != null) {
            g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, oldHint);
        }
        // Next baseline is ascent + descent + leading; e.g. 10 + 3 + 1 from y = 20 gives 34.
        return y + layout.getAscent() + layout.getDescent() + layout.getLeading();
    }

    public static Rectangle2D getBounds(FontRenderContext frc, String text, Font font) {
        if (text == null || text.isEmpty()) {
            return font.getStringBounds("", frc);
        }
        TextLayout layout = new TextLayout(createText(text, font).getIterator(), frc);
        // Height equals the line advance used by paint. The rectangle is anchored at 0,0, not at
        // the baseline.
        return new Rectangle2D.Float(0, 0, layout.getAdvance(), layout.getAscent() + layout.getDescent() + layout.getLeading());
    }

    private static AttributedString createText(String text, Font font) {
        AttributedString as = new AttributedString(text);
        as.addAttribute(TextAttribute.FONT, font);
        // getSize drops a fractional point size, so the fallback can be slightly smaller than the
        // font.
        Font fallback = new Font(Font.DIALOG, font.getStyle(), font.getSize());
        int i = 0;
        // Walks by code point, so a surrogate pair is tested and styled as one character.
        while (i < text.length()) {
            int cp = text.codePointAt(i);
            int len = Character.charCount(cp);
            if (!font.canDisplay(cp)) {
                as.addAttribute(TextAttribute.FONT, fallback, i, i + len);
            }
            i += len;
        }
        return as;
    }
}
