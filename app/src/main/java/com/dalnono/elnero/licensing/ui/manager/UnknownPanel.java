package com.dalnono.elnero.licensing.ui.manager;

import com.dalnono.elnero.util.ui.laf.ElneroLAF;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.UIDefaults;
import javax.swing.border.EmptyBorder;

/**
 * Shown by the license manager when no Elnero plan is in use; the owner's change button then
 * reads "Select Elnero Plan".
 */
public class UnknownPanel extends JPanel {
    /**
     * Colors come from the Elnero look-and-feel keys. A missing key gives null, and a null
     * foreground or background is taken from the parent.
     */
    private final UIDefaults LAF = ElneroLAF.getLookAndFeelDefaults();

    public UnknownPanel() {
        // Transparent, so the manager's background shows around the heading panel, which paints
        // its own.
        setOpaque(false);
        setLayout(new BorderLayout());

        Color orange = LAF.getColor("3-elnero-orange");

        JLabel titleLabel = new JLabel("No Elnero Plan selected");
        Font font = titleLabel.getFont();
        // Bold and two points larger than the label's default font.
        titleLabel.setFont(font.deriveFont(Font.BOLD, font.getSize2D() + 2f));
        titleLabel.setForeground(orange);

        JTextArea descriptionTextArea = new JTextArea("Elnero is not activated yet. Please select an Elnero Plan to continue.");
        descriptionTextArea.setEditable(false);
        // Word wrapping lets the description follow the panel width instead of widening it.
        descriptionTextArea.setLineWrap(true);
        descriptionTextArea.setWrapStyleWord(true);
        descriptionTextArea.setOpaque(false);
        descriptionTextArea.setForeground(orange);

        JPanel titlePanel = new JPanel(new BorderLayout(0, 6));
        titlePanel.setBackground(LAF.getColor("7-heading-panel-background"));
        titlePanel.setBorder(new EmptyBorder(6, 6, 6, 6));
        titlePanel.add(titleLabel, BorderLayout.NORTH);
        titlePanel.add(descriptionTextArea, BorderLayout.CENTER);

        add(titlePanel, BorderLayout.NORTH);
    }
}
