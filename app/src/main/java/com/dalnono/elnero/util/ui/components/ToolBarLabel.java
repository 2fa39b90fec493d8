/*
 * Shows one centered label of fixed size in look-and-feel colors inside a vertical BoxLayout
 * panel. Its width depends on the font, not on the text, so the panel does not resize when the
 * text changes. The constructor runs init to build the label, then setText, which sets the text
 * and its color and recomputes the label's sizes from font metrics.
 */
package com.dalnono.elnero.util.ui.components;

import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.image.BufferedImage;

import javax.swing.BoxLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.EmptyBorder;

/**
 * Custom label with fixed size for displaying current modes.
 * 
 */
public class ToolBarLabel extends JPanel {

    private final JLabel _label = new JLabel();

    public ToolBarLabel() {
        this("");
    }

    public ToolBarLabel(String text) {
        this(text, true);
    }

    public ToolBarLabel(String text, boolean opaque) {
        init();
        setText(text, opaque);
    }

    private void init() {
        setLayout(new BoxLayout(this, BoxLayout.Y_AXIS));
        setBorder(new EmptyBorder(0, 0, 0, 0));

        _label.setOpaque(true);
        _label.setBackground(UIManager.getLookAndFeelDefaults().getColor("3-main-dark-color"));
        _label.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-white"));
        _label.setBorder(new EmptyBorder(1, 2, 1, 2));
        _label.setHorizontalAlignment(SwingConstants.CENTER);
        _label.setHorizontalTextPosition(SwingConstants.CENTER);
        _label.getFont();
        add(_label);
    }

    public void setText(String text) {
        setText(text, true);
    }

    public void setText(String text, boolean opaque) {
        if (!opaque) {
            // For non-opaque text the foreground is set to the background, hiding the text while
            // keeping the size; a later opaque call restores it.
            _label.setForeground(_label.getBackground());
        } else {
            _label.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-white"));
        }
        _label.setText(text);

        // The offscreen image only supplies a Graphics2D to get FontMetrics for the label's font,
        // and g2 is disposed at the end.
        BufferedImage image = new BufferedImage(500, 200, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2 = image.createGraphics();
        g2.setFont(_label.getFont());
        FontMetrics fm = g2.getFontMetrics();
        Dimension preferredSize = new Dimension();
        Insets i = _label.getInsets();
        // The width is the wider of "Layout" and "Freeze", plus one pixel and the 2+2 horizontal
        // insets. A 40-pixel word gives 45.
        preferredSize.width = Math.max(fm.stringWidth("Layout"), fm.stringWidth("Freeze")) + 1 + i.left + i.right;
        preferredSize.height = fm.getHeight() + i.top + i.bottom;

        // Empty or null text keeps the width but collapses the height to a 4-pixel strip.
        if (text == null || text.isEmpty()) {
            preferredSize.height = 4;
        }
        // Giving minimum, preferred and maximum the same Dimension makes BoxLayout hold the label
        // at exactly this size.
        _label.setMinimumSize(preferredSize);
        _label.setPreferredSize(preferredSize);
        _label.setMaximumSize(preferredSize);
        this.setMinimumSize(preferredSize);
        g2.dispose();
    }

    public String getText() {
        return _label.getText();
    }

    @Override
    public void setBounds(int x, int y, int width, int height) {
        // The requested x is replaced by 1, while y, width and height pass through unchanged.
        super.setBounds(1, y, width, height);
    }
}
