package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editors.OptionItemCollection;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * When user-specified values are allowed the box is editable, and get() returns typed text as it is.
 */
class ComboBoxAdapter extends AbstractControlAdapter<JComboBox, Object>
{
    private OptionItemCollection _items;
    private boolean _allowUserSpecified = false;
    
    public ComboBoxAdapter(OptionItemCollection items) {
        this(items, false);
    }
    
    public ComboBoxAdapter(OptionItemCollection items, boolean allowUserSpecified)
    {
        _items = items;
        _allowUserSpecified = allowUserSpecified;
    }
    
    @Override
    public JComboBox create() {
        JComboBox box = new JComboBox(_items.toArray());
        box.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fireActionPerformed(e);
            }
        });
        
        box.setEditable(_allowUserSpecified);
        
        return box;
    }
    
    @Override
    protected void set(JComboBox component, Object value)
    {
        // A value with no matching option selects null, leaving the box empty.
        component.setSelectedItem(_items.getItem(value));
    }

    @Override
    protected Object get(JComboBox component) {
        // Typed text in an editable box is a String and is returned as it is; a null selection
        // returns null.
        Object selected = component.getSelectedItem();
        if (selected instanceof OptionItemCollection.OptionItem) {
            return ((OptionItemCollection.OptionItem) selected).getValue();
        }
        return selected;
    }

    @Override
    protected boolean empty(JComboBox component) {
        return component.getSelectedItem() == null;
    }
}
