package com.dalnono.elnero.entity.manager.forms;

import com.dalnono.elnero.util.ui.dialog.ChangeEventPropagator;

import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JSpinner;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

/**
 * Form for the entity type settings that the other pages leave out: plural name, base types,
 * palette and visibility flags, help and conversion order.
 */
public class AdvancedSettingsForm extends JPanel
{
    private final JTextField _pluralName = new JTextField();
    private final JTextField _baseEntities = new JTextField();
    private final JCheckBox _toolboxItem = new JCheckBox("Show in the entity palette");
    private final JCheckBox _visible = new JCheckBox("Visible");
    private final JTextField _helpUrl = new JTextField();
    private final JTextArea _helpText = new JTextArea(4, 30);
    /**
     * The spinner starts at 0, covers the whole int range and steps by 1. Its value is always an
     * Integer, which getConversionOrder relies on.
     */
    private final JSpinner _conversionOrder = new JSpinner(new SpinnerNumberModel(0, Integer.MIN_VALUE, Integer.MAX_VALUE, 1));
    /**
     * Listeners added here get a ChangeEvent whose source is this form on every edit.
     */
    private final ChangeEventPropagator _changeSupport = new ChangeEventPropagator(this);

    public AdvancedSettingsForm()
    {
        setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
        setLayout(new BorderLayout());
        add(new JLabel("Advanced settings of the entity type:"), BorderLayout.NORTH);

        JPanel body = new JPanel(new GridBagLayout());
        body.setBorder(BorderFactory.createEmptyBorder(10, 15, 5, 5));
        // Each call puts its label and its field on the given row, so the row numbers must stay
        // distinct.
        addRow(body, 0, "Plural name:", _pluralName);
        addRow(body, 1, "Base entities (comma separated):", _baseEntities);
        // The empty label keeps the check boxes in the field column.
        addRow(body, 2, "", _toolboxItem);
        addRow(body, 3, "", _visible);
        addRow(body, 4, "Help URL:", _helpUrl);
        _helpText.setLineWrap(true);
        _helpText.setWrapStyleWord(true);
        // Line wrapping means the help text never needs horizontal scrolling inside the scroll
        // pane.
        addRow(body, 5, "Help text:", new JScrollPane(_helpText));
        addRow(body, 6, "Conversion order:", _conversionOrder);
        add(body, BorderLayout.CENTER);

        // A single listener serves all text fields, so every keystroke fires a change and the
        // controller validates again.
        DocumentListener documentListener = new DocumentListener()
        {
            @Override
            public void insertUpdate(DocumentEvent e)
            {
                fireChange();
            }

            @Override
            public void removeUpdate(DocumentEvent e)
            {
                fireChange();
            }

            @Override
            public void changedUpdate(DocumentEvent e)
            {
                fireChange();
            }
        };
        _pluralName.getDocument().addDocumentListener(documentListener);
        _baseEntities.getDocument().addDocumentListener(documentListener);
        _helpUrl.getDocument().addDocumentListener(documentListener);
        _helpText.getDocument().addDocumentListener(documentListener);
        // setText and the spinner's setValue also fire changes. setSelected on the check boxes
        // fires no action event.
        _toolboxItem.addActionListener(e -> fireChange());
        _visible.addActionListener(e -> fireChange());
        _conversionOrder.addChangeListener(e -> fireChange());
    }

    private void addRow(JPanel body, int row, String label, JComponent field)
    {
        GridBagConstraints c = new GridBagConstraints();
        c.gridy = row;
        // NORTHWEST keeps each label at the top of its row, beside the taller help text area.
        c.anchor = GridBagConstraints.NORTHWEST;
        c.insets = new Insets(2, 0, 2, 5);
        body.add(new JLabel(label), c);
        c.gridx = 1;
        // Only the field column takes extra width.
        c.weightx = 1.0;
        c.fill = GridBagConstraints.HORIZONTAL;
        body.add(field, c);
    }

    private void fireChange()
    {
        _changeSupport.stateChanged(new ChangeEvent(this));
    }

    public void addChangeListener(ChangeListener listener)
    {
        _changeSupport.addChangeListener(listener);
    }

    public void removeChangeListener(ChangeListener listener)
    {
        _changeSupport.removeChangeListener(listener);
    }

    public String getPluralName()
    {
        return _pluralName.getText();
    }

    public void setPluralName(String name)
    {
        _pluralName.setText(name);
    }

    /**
     * The type names typed in the field, trimmed, without empty ones.
     */
    public List<String> getBaseEntities()
    {
        List<String> result = new ArrayList<String>();
        // For example, "A, , B," gives [A, B]. split drops trailing empty strings, and blank
        // pieces are skipped. An empty field gives an empty list.
        for(String typeName : _baseEntities.getText().split(","))
        {
            if(!typeName.trim().isEmpty())
                result.add(typeName.trim());
        }
        return result;
    }

    public void setBaseEntities(List<String> typeNames)
    {
        // Null shows as an empty field. Names are joined with ", " so that getBaseEntities reads
        // them back unchanged.
        _baseEntities.setText(typeNames == null ? "" : String.join(", ", typeNames));
    }

    public boolean isToolboxItem()
    {
        return _toolboxItem.isSelected();
    }

    public void setToolboxItem(boolean value)
    {
        _toolboxItem.setSelected(value);
    }

    public boolean isEntityVisible()
    {
        return _visible.isSelected();
    }

    public void setEntityVisible(boolean value)
    {
        _visible.setSelected(value);
    }

    public String getHelpUrl()
    {
        return _helpUrl.getText();
    }

    public void setHelpUrl(String url)
    {
        _helpUrl.setText(url);
    }

    public String getHelpText()
    {
        return _helpText.getText();
    }

    public void setHelpText(String text)
    {
        _helpText.setText(text);
    }

    public int getConversionOrder()
    {
        // This cast holds because the SpinnerNumberModel built from int bounds only holds Integer
        // values.
        return (Integer)_conversionOrder.getValue();
    }

    public void setConversionOrder(int order)
    {
        _conversionOrder.setValue(order);
    }
}
