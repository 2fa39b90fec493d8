/*
 * Shows a given message in a label centered in a BorderLayout panel, with background and text
 * colors read from the look-and-feel defaults.
 */
package com.dalnono.elnero.util.ui;

import java.awt.BorderLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.UIManager;

public class EmptyPanel extends JPanel {
    public EmptyPanel(String emptyMessage) {
        setBackground(UIManager.getLookAndFeelDefaults().getColor("run-view-empty-bg"));
        setLayout(new BorderLayout());
        JLabel emptyLbl = new JLabel();
        emptyLbl.setText(emptyMessage);
        emptyLbl.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-description-foreground"));
        emptyLbl.setHorizontalAlignment(JLabel.CENTER);
        emptyLbl.setHorizontalTextPosition(JLabel.CENTER);
        emptyLbl.setAlignmentX(CENTER_ALIGNMENT);
        // The CENTER region stretches to the panel's full size, so the centered text sits
        // mid-panel.
        add(emptyLbl, BorderLayout.CENTER);
    }

}
