package com.dalnono.elnero.welcome.update.wizard;

import java.awt.BorderLayout;
import java.awt.Font;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A header and the error text of a failed update step.
 */
public class ProgressFailedPanel extends JPanel
{
    private final JLabel _header = new JLabel();
    private final JTextArea _error = new JTextArea();

    public ProgressFailedPanel()
    {
        // The 8-pixel vertical gap separates the header from the error area.
        super(new BorderLayout(0, 8));
        setBorder(BorderFactory.createEmptyBorder(12, 12, 12, 12));
        _header.setFont(_header.getFont().deriveFont(Font.BOLD));
        _error.setEditable(false);
        // The error text wraps at word boundaries and scrolls when it is long.
        _error.setLineWrap(true);
        _error.setWrapStyleWord(true);
        add(_header, BorderLayout.NORTH);
        add(new JScrollPane(_error));
    }

    void setHeader(String header)
    {
        _header.setText(header);
    }

    void setError(String error)
    {
        _error.setText(error);
    }
}
