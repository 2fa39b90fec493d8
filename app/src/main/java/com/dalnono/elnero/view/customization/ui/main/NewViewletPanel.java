package com.dalnono.elnero.view.customization.ui.main;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.ChangeListener;

/**
 * Name field of the new viewlet dialog.
 */
public class NewViewletPanel extends JPanel {
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    private final JTextField _nameTextField = new JTextField(20);

    public NewViewletPanel() {
        setLayout(new GridBagLayout());
        // The label keeps the default constraints. Only the field gets horizontal fill and all the
        // extra width.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.insets = new Insets(6, 6, 6, 6);
        add(new JLabel("Name"), gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        add(_nameTextField, gbc);
        // The propagator listens to the field's document, so listeners added through
        // addChangeListener hear about every edit to the name, including edits made by
        // setViewletName.
        _nameTextField.getDocument().addDocumentListener(_changeSupport);
    }

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    public String getViewletName() {
        return _nameTextField.getText();
    }

    public void setViewletName(String name) {
        _nameTextField.setText(name);
    }
}
