package com.dalnono.elnero.find.files.ui;

import java.awt.FlowLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;

/**
 * Asks for the password of an encrypted graph file during a search. Its buttons fire
 * "okButton", "skipButton" (this file) and "skipAllButton" (every encrypted file left).
 */
class PasswordPromptPanel extends JPanel {
    /**
     * Sixteen is the field's preferred width in columns; it does not limit how many characters can
     * be typed.
     */
    private final JPasswordField _password = new JPasswordField(16);

    PasswordPromptPanel() {
        super(new FlowLayout(FlowLayout.LEADING));
        add(new JLabel("The graph is encrypted. Password:"));
        add(_password);
        addButton("OK", "okButton");
        addButton("Skip", "skipButton");
        addButton("Skip All", "skipAllButton");
        // Enter in the password field fires the same "okButton" event as the OK button, so
        // listeners handle a single event.
        _password.addActionListener(e -> firePropertyChange("okButton", false, true));
    }

    private void addButton(String text, String event) {
        JButton button = new JButton(text);
        // Old and new values differ, so the event always fires; a property change with equal old
        // and new values is dropped.
        button.addActionListener(e -> firePropertyChange(event, false, true));
        add(button);
    }

    String getPassword() {
        // Builds a new String from the field's current characters on each call.
        return new String(_password.getPassword());
    }
}
