package com.dalnono.elnero.graph.table.ui.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

/**
 * Utility class for painting index numbers.
 */
public class IndexPainter {
    
    
    /**
     * Paints an index number
     * @param g The graphics object
     * @param index Index number to paint
     * @param font Font to use
     * @param xPos X position
     * @param yPos Y position
     */
    public static void paint(Graphics g, int index, Font font, int xPos, int yPos) {
        String numStr = Integer.toString(index);
        
        if(g instanceof Graphics2D){
            Graphics2D g2D = (Graphics2D)g;
            // The antialias hint stays set on the caller's Graphics after return.
            g2D.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
        g.setFont(font);
        FontMetrics metrics = g.getFontMetrics(g.getFont());
        int width = metrics.stringWidth(numStr);
        int height = metrics.getAscent();
        // The circle diameter is the larger of text width and ascent, plus 3. For example, width
        // 14 and ascent 11 give 17.
        int boxSize = Math.max(width, height)+3;
        
        g.setColor(new Color(60, 110, 140, 150));
        // The circle is centred on the text, and yPos is the baseline. With width 14, ascent 11
        // and box 17: x = xPos + (-3/2) - 1 = xPos - 2, and y = yPos - 14 + 1 = yPos - 13.
        g.fillOval(xPos + (width-boxSize)/2 - 1, yPos-((height+boxSize)/2) + 1, boxSize, boxSize);

        g.setColor(Color.WHITE);
        g.drawString(numStr, xPos, yPos);
    } 
}
