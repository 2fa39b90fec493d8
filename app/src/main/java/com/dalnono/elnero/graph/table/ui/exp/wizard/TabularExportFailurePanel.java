package com.dalnono.elnero.graph.table.ui.exp.wizard;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

/**
 * Shown when the export fails: a bold title and the error message.
 */
class TabularExportFailurePanel extends JPanel {
    private final JTextArea _error = new JTextArea(4, 20);

    public TabularExportFailurePanel(String title) {
        super(new BorderLayout(10, 10));
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        JLabel titleLabel = new JLabel(title);
        // Bold, one point larger than the label's default font.
        titleLabel.setFont(titleLabel.getFont().deriveFont(Font.BOLD, titleLabel.getFont().getSize() + 1));
        // A look and feel without this key gives null, and the label then takes its parent's
        // foreground.
        titleLabel.setForeground(UIManager.getLookAndFeelDefaults().getColor("7-dark-red"));
        // Read-only but still selectable, so the message can be copied.
        _error.setEditable(false);
        _error.setLineWrap(true);
        _error.setWrapStyleWord(true);
        add(titleLabel, BorderLayout.NORTH);
        add(new JScrollPane(_error), BorderLayout.CENTER);
    }

    /**
     * Null clears the message.
     */
    public void setError(String error) {
        _error.setText(error);
    }
}
