package com.dalnono.elnero.graph.table.ui.manager;

import com.dalnono.elnero.graph.table.MappingRegistry;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Name and description of one mapping. The OK button is enabled only while the name is valid: not
 * empty, and either unchanged or not used by another saved mapping.
 */
class EditMappingForm extends JPanel {
    private final JButton _okButton;
    private final JTextField _name = new JTextField(30);
    private final JTextArea _description = new JTextArea(4, 30);
    private String _originalName;
    private String _originalDescription;

    public EditMappingForm(JButton okButton) {
        super(new GridBagLayout());
        _okButton = okButton;
        setBorder(BorderFactory.createEmptyBorder(10, 10, 10, 10));
        GridBagConstraints c = new GridBagConstraints();
        c.insets = new Insets(3, 3, 3, 3);
        c.anchor = GridBagConstraints.NORTHWEST;
        add(new JLabel("Name:"), c);
        c.gridy = 1;
        add(new JLabel("Description:"), c);
        c.gridx = 1;
        c.gridy = 0;
        c.weightx = 1;
        c.fill = GridBagConstraints.HORIZONTAL;
        add(_name, c);
        c.gridy = 1;
        c.weighty = 1;
        c.fill = GridBagConstraints.BOTH;
        _description.setLineWrap(true);
        _description.setWrapStyleWord(true);
        add(new JScrollPane(_description), c);
        _name.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                // Checked on every edit, so typing a taken name disables OK at once.
                _okButton.setEnabled(isNewNameValid());
            }

            @Override
            public void removeUpdate(DocumentEvent e) {
                _okButton.setEnabled(isNewNameValid());
            }

            @Override
            public void changedUpdate(DocumentEvent e) {
            }
        });
    }

    public void setMappingName(String name) {
        // The original must be set before the text, since setting the text runs the listener,
        // which compares against it.
        _originalName = name;
        _name.setText(name);
    }

    public String getMappingName() {
        // Trimmed, so surrounding spaces count neither as a name nor as a change.
        return _name.getText().trim();
    }

    public void setMappingDescription(String description) {
        _originalDescription = description;
        _description.setText(description);
    }

    public String getMappingDescription() {
        return _description.getText();
    }

    public boolean nameHasChanged() {
        return !getMappingName().equals(_originalName);
    }

    public boolean descriptionHasChanged() {
        return !getMappingDescription().equals(_originalDescription);
    }

    public boolean isNewNameValid() {
        // The mapping's own unchanged name stays valid though the registry holds it. Any other
        // name must be free, and a blank or spaces-only name is never valid.
        return !getMappingName().isEmpty() && (!nameHasChanged() || !MappingRegistry.getDefault().contains(getMappingName()));
    }
}
