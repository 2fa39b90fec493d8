package com.dalnono.elnero.view.customization.ui.binding;

import java.awt.BorderLayout;
import java.awt.Dimension;

import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * Shows a test result's text in full, read-only.
 */
public class StringPanel extends JPanel {

    public StringPanel(String text) {
        super(new BorderLayout());
        JTextArea textArea = new JTextArea(text);
        textArea.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(textArea);
        // The fixed preferred size makes long results scroll instead of growing the dialog around
        // them.
        scrollPane.setPreferredSize(new Dimension(400, 200));
        add(scrollPane);
    }
}
