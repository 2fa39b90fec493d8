/*
 * Draws an integer in white over a translucent blue circle, turning on antialiasing when the
 * Graphics is a Graphics2D.
 */
package com.dalnono.elnero.graph.table.io.wizard;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

public class IndexPainter
{
	public static void paint(Graphics g, int index, Font font, int centerX, int centerY)
	{
		String str = Integer.toString(index);
		if(g instanceof Graphics2D)
		{
			((Graphics2D)g).setRenderingHint(
				RenderingHints.KEY_ANTIALIASING,
				RenderingHints.VALUE_ANTIALIAS_ON);
		}
		g.setFont(font);
		FontMetrics fm = g.getFontMetrics(g.getFont());
		int textWidth = fm.stringWidth(str);
		int textHeight = fm.getAscent();
		int padding = 3;
		// The circle side is the larger of text width and ascent, plus 3. For width 7 and ascent
		// 11, that gives 14.
		int ovalSize = Math.max(textWidth, textHeight) + padding;
		// With those numbers, x = centerX - 4 and y = centerY - 11. The string itself starts at
		// centerX with its baseline at centerY.
		int x = centerX + (textWidth - ovalSize) / 2 - 1;
		int y = centerY - (textHeight + ovalSize) / 2 + 1;
		// Alpha 150 of 255 lets the content below show through the circle.
		Color brightBlue = new Color(60, 110, 140, 150);
		g.setColor(brightBlue);
		g.fillOval(x, y, ovalSize, ovalSize);
		g.setColor(Color.WHITE);
		g.drawString(str, centerX, centerY);
	}
}
