package com.dalnono.elnero.seeds.ui.hub.item;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * Holds a hub card with a soft shadow below and right of it.
 */
public class HubSeedShadowPanel extends JPanel {
    private static final int SHADOW = 4;

    public HubSeedShadowPanel(JPanel card) {
        super(new BorderLayout());
        setOpaque(false);
        // Reserves SHADOW (4) px at the bottom and right so the shadow has room outside the card.
        setBorder(new EmptyBorder(0, 0, SHADOW, SHADOW));
        add(card);
    }

    @Override
    protected void paintComponent(Graphics g) {
        // Paints on a copy, so the rendering hint and colour do not carry over to the card; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = SHADOW; i > 0; i--) {
            // Alpha goes 12, 24, 36, 48 from the outer layer (offset 4) to the inner one (offset
            // 1), so the overlaps get darker towards the card.
            g2.setColor(new Color(0, 0, 0, 12 * (SHADOW - i + 1)));
            g2.fillRoundRect(i, i, getWidth() - SHADOW, getHeight() - SHADOW, 6, 6);
        }
        g2.dispose();
    }
}
