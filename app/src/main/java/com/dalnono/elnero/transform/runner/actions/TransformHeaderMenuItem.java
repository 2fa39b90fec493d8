/*
 * Disabled menu item drawn as a bold dark-gray heading: it paints only its text, five pixels from
 * the left, with the baseline one line height below the top and no background or highlight.
 */
package com.dalnono.elnero.transform.runner.actions;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;

import javax.swing.JMenuItem;

public class TransformHeaderMenuItem extends JMenuItem {
    private static final Font HEADER_FONT = new Font("Arial", Font.BOLD, 12);

    public TransformHeaderMenuItem(String text){
        super(text);
        this.setEnabled(false);
    }
    
    @Override
    protected void paintComponent(Graphics graphics) {
        Graphics2D g2 = (Graphics2D) graphics;
        g2.setFont(HEADER_FONT);
        int xOffset = 5;
        float height = g2.getFontMetrics().getLineMetrics(getText(), g2).getHeight();
        int yOffset = (int) height;
        g2.setColor(Color.darkGray);
        g2.drawString(getText(), xOffset, yOffset);
    }
}
