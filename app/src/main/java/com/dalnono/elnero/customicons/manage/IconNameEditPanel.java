package com.dalnono.elnero.customicons.manage;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * Text field for a new icon name or alias, under the (read-only) category of the icon.
 */
public class IconNameEditPanel extends JPanel {
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    private final JTextField _categoryTextField = new JTextField();
    private final JTextField _nameTextField = new JTextField(20);

    /**
     * The label names the editable row, for example a name or an alias.
     */
    public IconNameEditPanel(String label) {
        setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(6, 6, 0, 6);
        gbc.anchor = GridBagConstraints.WEST;
        add(new JLabel("Category"), gbc);
        // Row 0 holds the category and row 1 the name; the name field is added first with the
        // shared constraints.
        gbc.gridy = 1;
        gbc.insets = new Insets(6, 6, 6, 6);
        add(new JLabel(label), gbc);
        gbc.gridx = 1;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(_nameTextField, gbc);
        // gbc still carries gridx 1, fill and weight from the name field, so the category field
        // sits beside the Category label and stretches the same way.
        gbc.gridy = 0;
        gbc.insets = new Insets(6, 6, 0, 6);
        _categoryTextField.setEditable(false);
        add(_categoryTextField, gbc);
        // Only the name field fires change events; the category field is read-only.
        _nameTextField.getDocument().addDocumentListener(_changeSupport);
    }

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    public String getIconName() {
        return _nameTextField.getText();
    }

    public void setIconName(String name) {
        _nameTextField.setText(name);
    }

    public String getIconCategory() {
        return _categoryTextField.getText();
    }

    public void setIconCategory(String category) {
        _categoryTextField.setText(category);
    }
}
