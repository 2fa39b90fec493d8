/*
 * Draws a narrow vertical button that shows a section name as rotated text, with an optional back
 * arrow at the top. The fill colour comes from look-and-feel defaults and is shaded by the button
 * model's pressed and rollover states. A right click fires the same action listeners as a normal
 * click. The text is drawn in a rotated coordinate space, and the transform is restored before a
 * bottom fade is painted over the text's tail.
 */
package com.dalnono.elnero.util.ui.ctxmenu;

import com.dalnono.elnero.util.ui.laf.Colors;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;
import javax.swing.UIDefaults;
import javax.swing.UIManager;

import org.openide.util.ImageUtilities;

public class BackButton extends JButton {
    /**
     * The width is pinned to this value by both the minimum and maximum size, and the preferred
     * size copies the minimum, so only the height is left to the parent layout.
     */
    public static final int MAX_WIDTH = 20;
    public static final Image BACK_IMG = ImageUtilities.loadImage("com/dalnono/elnero/util/ui/ctxmenu/back.png", true);
    private String _section;

    public BackButton() {
        this.setMinimumSize(new Dimension(MAX_WIDTH, 0));
        this.setMaximumSize(new Dimension(MAX_WIDTH, Integer.MAX_VALUE));
        this.setPreferredSize(this.getMinimumSize());
        // JButton fires actions only for the left button, so right clicks are routed to
        // fireActionPerformed by hand here.
        this.addMouseListener(new MouseAdapter() {
            @Override
            public void mouseClicked(MouseEvent e) {
                if (SwingUtilities.isRightMouseButton(e)) {
                    BackButton.this.fireActionPerformed(new ActionEvent(this, e.getID(), null));
                }
            }
        });
    }

    /**
     * This must be called before the first paint, because paintComponent passes _section to
     * drawString, and drawString rejects null.
     */
    public void setSection(String section) {
        _section = section;
        setToolTipText(section);
    }


    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2D = (Graphics2D) g.create();

        g2D.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);

        UIDefaults laf = UIManager.getLookAndFeelDefaults();

        Color fillColor = laf.getColor("ctx-menu-back-button-bg");
        // Pressed darkens the base colour by 0.1 and rollover lightens it by 0.1; pressed is
        // checked first, so it wins while both are set.
        if (this.getModel().isPressed()) {
            fillColor = Colors.lighten(fillColor, -0.1f);
        } else if (this.getModel().isRollover()) {
            fillColor = Colors.lighten(fillColor, 0.1f);
        }
        g2D.setColor(fillColor);
        g2D.fillRect(0, 0, getWidth(), getHeight());

        g2D.setColor(laf.getColor("ctx-menu-back-button-border"));
        g2D.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

        int margin = 2;
        int textX = 2 + margin;
        // When the button is disabled, no arrow is drawn and the text starts at 4 px; otherwise it
        // starts after the image height plus a 2 px gap.
        if (this.getModel().isEnabled()) {
            int imgX = (getWidth() - BACK_IMG.getWidth(null)) / 2;
            g2D.drawImage(BACK_IMG, imgX, margin, null);
            textX += BACK_IMG.getHeight(null) + margin;
        }

        AffineTransform transform = g2D.getTransform();

        // After a quarter turn the text runs top to bottom, and the string's x coordinate measures
        // distance down the button.
        g2D.rotate(Math.PI / 2);

        g2D.setColor(Colors.lighten(fillColor, 0.5f));
        // get default label font
        Font font = new JLabel().getFont();
        font = font.deriveFont(Font.BOLD, font.getSize() + 5f); // 5 pixels bigger than original font
        g2D.setFont(font);
        // In rotated space a y of -4 puts the baseline 4 px from the left edge, with the glyphs
        // extending to the right across the button.
        g2D.drawString(_section, textX, -margin - 2);

        // The transform is restored so that the fade below is laid out in normal, unrotated
        // coordinates.
        g2D.setTransform(transform);

        // A 20 px gradient from a transparent to an opaque fill colour covers the bottom edge, so
        // text longer than the button fades out there.
        int fadeHeight = 20;
        int startY = getHeight() - fadeHeight;
        int endY = getHeight();
        g2D.setPaint(new GradientPaint(0, startY, Colors.setAlpha(fillColor, 0), 0, endY, fillColor));
        g2D.fillRect(0, startY, getWidth(), fadeHeight);

        g2D.dispose();

    }

    @Override
    protected void paintBorder(Graphics g) {
        //Do not paint default border, we paint custom border in paintComponent
    }
}
