/*
 * Shows a disclaimer in a Swing panel: a title label at the top, the disclaimer text in a
 * read-only, word-wrapped area that scrolls, and an acceptance checkbox at the bottom. The
 * constructor fills all three, and callers read the outcome back through isDisclaimerAccepted.
 */
package com.dalnono.elnero.transform.manager.detail;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingConstants;

import org.openide.util.NbBundle;

public class DisclaimerControl extends JPanel
{
    private JCheckBox _accepted;
    private JTextArea _text;
    private JLabel _title;
    private JScrollPane jScrollPane2;


    public DisclaimerControl(String title, String disclaimerText, boolean disclaimerAccepted)
    {
        initComponents();
        _title.setText(title);
        _text.setText(disclaimerText);
        _accepted.setSelected(disclaimerAccepted);
        // Once a disclaimer is accepted, the checkbox is ticked and disabled, so the user cannot
        // withdraw acceptance through this panel; an unaccepted one stays toggleable.
        _accepted.setEnabled(!disclaimerAccepted);
    }

    public String getText()
    {
        return _text.getText();
    }

    public void setText(String text)
    {
        _text.setText(text);
    }

    public boolean isDisclaimerAccepted()
    {
        // Reads the live checkbox state, so the result reflects whatever the user has ticked since
        // construction.
        return _accepted.isSelected();
    }

    private void initComponents() {
        _title = new JLabel();
        jScrollPane2 = new JScrollPane();
        _text = new JTextArea();
        _accepted = new JCheckBox();

        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        setPreferredSize(new Dimension(350, 400));
        setLayout(new BorderLayout());

        _title.setText("<none>");
        _title.setBorder(BorderFactory.createEmptyBorder(2, 10, 5, 10));
        add(_title, BorderLayout.NORTH);

        _text.setColumns(20);
        // Read-only, but setText still replaces the content, so callers can swap the disclaimer
        // after construction.
        _text.setEditable(false);
        _text.setLineWrap(true);
        _text.setRows(5);
        _text.setWrapStyleWord(true);
        _text.setMargin(new Insets(5, 5, 5, 5));
        jScrollPane2.setViewportView(_text);

        add(jScrollPane2, BorderLayout.CENTER);

        _accepted.setText(NbBundle.getMessage(DisclaimerControl.class, "DisclaimerControl._accepted.text"));
        _accepted.setHorizontalAlignment(SwingConstants.RIGHT);
        _accepted.setOpaque(false);
        add(_accepted, BorderLayout.SOUTH);
    }
}
