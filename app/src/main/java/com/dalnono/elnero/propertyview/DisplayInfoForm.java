package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.typing.PropertyDescriptor;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.event.ChangeListener;

/**
 * Picks the property (or a typed expression) an entity's display value and image come from.
 */
class DisplayInfoForm extends JPanel {
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);
    private final JComboBox<Object> _displayValue = new JComboBox<>();
    private final JComboBox<Object> _image = new JComboBox<>();

    public DisplayInfoForm() {
        setName("Property Mappings");
        setLayout(new GridBagLayout());
        // Rows 0 and 1: the display value above the image.
        addRow("Display value", _displayValue, 0);
        addRow("Image", _image, 1);
    }

    private void addRow(String label, JComboBox<Object> comboBox, int row) {
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.gridy = row;
        // GridBagLayout copies constraints on add, so the fill and weight set below apply to the
        // combo box only, not the label.
        gbc.insets = new Insets(6, 6, 0, 6);
        gbc.anchor = GridBagConstraints.WEST;
        add(new JLabel(label), gbc);
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        // Editable, so a typed expression can be entered; the selected item may then be a String
        // rather than a PropertyDescriptor.
        comboBox.setEditable(true);
        // Action events of either combo box are passed on as change events.
        comboBox.addActionListener(_changeSupport);
        add(comboBox, gbc);
    }

    public void addChangeListener(ChangeListener listener) {
        _changeSupport.addChangeListener(listener);
    }

    public void setDisplayValueProperties(PropertyDescriptor[] properties) {
        // A new model with items selects its first one, so set the selection after the properties.
        _displayValue.setModel(new DefaultComboBoxModel<Object>(properties));
    }

    public void setDisplayValueObject(Object value) {
        _displayValue.setSelectedItem(value);
    }

    public Object getDisplayValueObject() {
        return _displayValue.getSelectedItem();
    }

    public void setImageProperties(PropertyDescriptor[] properties) {
        _image.setModel(new DefaultComboBoxModel<Object>(properties));
    }

    public void setImageObject(Object value) {
        _image.setSelectedItem(value);
    }

    public Object getImageObject() {
        return _image.getSelectedItem();
    }
}
