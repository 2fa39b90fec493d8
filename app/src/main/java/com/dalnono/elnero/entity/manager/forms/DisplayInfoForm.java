package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.typing.DisplayDescriptor;
import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.DefaultListCellRenderer;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * Form for choosing which properties of an entity type give its value, its display value and its
 * image. Each choice is made from the list the controller supplies.
 */
public class DisplayInfoForm extends JPanel
{
    /**
     * The three combos start empty. Each set...Properties method below swaps in a new model, so
     * any choice made before that call is dropped.
     */
    private final JComboBox<DisplayDescriptor> _valueProperty = new JComboBox<DisplayDescriptor>();
    private final JComboBox<DisplayDescriptor> _displayValueProperty = new JComboBox<DisplayDescriptor>();
    private final JComboBox<DisplayDescriptor> _imageProperty = new JComboBox<DisplayDescriptor>();
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);

    public DisplayInfoForm()
    {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        add(new JLabel("Choose the properties used to show entities of this type:"), BorderLayout.NORTH);

        JPanel body = new JPanel(new GridBagLayout());
        body.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 5));
        // Rows 0 to 2 are fixed here. addRow places each label in column 0 and its combo in column
        // 1.
        addRow(body, 0, "Value property:", _valueProperty);
        addRow(body, 1, "Display value property:", _displayValueProperty);
        addRow(body, 2, "Image property:", _imageProperty);
        add(body, BorderLayout.CENTER);
    }

    /**
     * Lays out one labelled combo and wires it to the form's change listeners.
     */
    private void addRow(JPanel body, int row, String label, JComboBox<DisplayDescriptor> combo)
    {
        combo.setRenderer(new DescriptorRenderer());
        // Each new choice is passed on as a ChangeEvent so the controller can validate again.
        combo.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // The event's source is the form, not the combo, so listeners cannot tell which of
                // the three changed. The setters below also end up here, because setSelectedItem
                // fires an action event.
                _changeSupport.stateChanged(new ChangeEvent(DisplayInfoForm.this));
            }
        });

        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        c.anchor = GridBagConstraints.WEST;
        c.insets = new Insets(2, 0, 2, 5);
        body.add(new JLabel(label), c);
        // Reusing one constraints object is fine: GridBagLayout clones it on each add. Only the
        // combo column gets weight, so only the combos widen with the dialog.
        c.gridx = 1;
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        body.add(combo, c);
    }

    public void addChangeListener(ChangeListener listener)
    {
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        _changeSupport.removeChangeListener(listener);
    }

    public void setValueProperties(DisplayDescriptor[] properties)
    {
        // DefaultComboBoxModel selects the first element of a non-empty array. With an empty array
        // nothing is selected, and the getter returns null.
        _valueProperty.setModel(new DefaultComboBoxModel<DisplayDescriptor>(properties));
    }

    public void setDisplayValueProperties(DisplayDescriptor[] properties)
    {
        _displayValueProperty.setModel(new DefaultComboBoxModel<DisplayDescriptor>(properties));
    }

    public void setImageProperties(DisplayDescriptor[] properties)
    {
        _imageProperty.setModel(new DefaultComboBoxModel<DisplayDescriptor>(properties));
    }

    public DisplayDescriptor getValueProperty()
    {
        // Returns null when the list is empty or nothing is selected.
        return (DisplayDescriptor)_valueProperty.getSelectedItem();
    }

    public void setValueProperty(DisplayDescriptor property)
    {
        // The combo is not editable, so a property not found in the current list (by equals) is
        // ignored and the old selection stays.
        _valueProperty.setSelectedItem(property);
    }

    public DisplayDescriptor getDisplayValueProperty()
    {
        return (DisplayDescriptor)_displayValueProperty.getSelectedItem();
    }

    public void setDisplayValueProperty(DisplayDescriptor property)
    {
        _displayValueProperty.setSelectedItem(property);
    }

    public DisplayDescriptor getImageProperty()
    {
        return (DisplayDescriptor)_imageProperty.getSelectedItem();
    }

    public void setImageProperty(DisplayDescriptor property)
    {
        _imageProperty.setSelectedItem(property);
    }

    /**
     * Shows a property by its display name.
     */
    private static class DescriptorRenderer extends DefaultListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList<?> list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            // Anything else, null included, goes to the default renderer unchanged.
            if(value instanceof DisplayDescriptor)
                value = ((DisplayDescriptor)value).getDisplayName();
            return super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
        }
    }
}
