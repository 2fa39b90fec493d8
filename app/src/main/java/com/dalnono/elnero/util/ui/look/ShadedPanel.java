/*
 * Paints a diagonal gradient over its whole area, from the background colour at the top-left
 * corner to a shade of that colour at the bottom-right. ColorUtils.getShade derives the shade from
 * the panel's shade factor, where 0.5 leaves the colour unchanged.
 */
package com.dalnono.elnero.util.ui.look;

import java.awt.Color;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Paint;

import javax.swing.GroupLayout;
import javax.swing.JPanel;

public class ShadedPanel extends JPanel {
    private double _shadeFactor;

    public ShadedPanel() {
        // With the default 1.0, getLighter gets percent 1.0, so each channel becomes r+(255-r)*1 =
        // 255 and the gradient ends in white.
        _shadeFactor = 1.0;

        initComponents();
    }

    public double getShadeFactor() {
        return _shadeFactor;
    }

    public void setShadeFactor(double shadeFactor) {
        // Nothing is repainted here; a new factor only shows at the next paint.
        _shadeFactor = shadeFactor;
    }

    @Override
    public void paintComponent(Graphics g) {
        // The gradient then covers the whole background that super painted.
        super.paintComponent(g);

        Graphics2D g2 = (Graphics2D) g;

        Color color1 = getBackground();
        Color color2 = ColorUtils.getShade(color1, _shadeFactor);
        Paint paint = new GradientPaint(0, 0, color1, getWidth(), getHeight(), color2);
        g2.setPaint(paint);

        g2.fillRect(0, 0, getWidth(), getHeight());
    }
    
    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);

        layout.setHorizontalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 400, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 300, Short.MAX_VALUE)
        );
    }
}
