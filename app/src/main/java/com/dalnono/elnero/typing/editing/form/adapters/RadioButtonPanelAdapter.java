/*
 * Adapts a RadioButtonPanel with one button per option item; the factory uses it for booleans that
 * have a BooleanFormat. The selected item is the value, nothing selected counts as empty, and
 * panel actions are fired again as adapter action events.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.controls.RadioButtonPanel;
import com.dalnono.elnero.typing.editors.OptionItemCollection;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

class RadioButtonPanelAdapter extends AbstractControlAdapter<RadioButtonPanel, Object>
{
    /**
     * Items are handed to the panel as an array each time create() runs.
     */
    private OptionItemCollection _items;
     
    public RadioButtonPanelAdapter(OptionItemCollection items)
    {
        // The single-argument form passes false for the user-specified flag.
        this(items, false);
    }
    
    public RadioButtonPanelAdapter(OptionItemCollection items, boolean allowUserSpecified)
    {
        _items = items;
    }

    @Override
    public RadioButtonPanel create()
    {
        RadioButtonPanel box = new RadioButtonPanel(_items.toArray());
        
        box.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fireActionPerformed(e);
            }
        });        
        
        return box;
    }

    @Override
    protected void set(RadioButtonPanel component, Object value)
    {
        component.setSelectedItem(value);
    }

    @Override
    protected Object get(RadioButtonPanel component)
    {        
        return component.getSelectedItem();
    }

    @Override
    protected boolean empty(RadioButtonPanel component)
    {
        // Only a null selection counts as empty, and null is also what get returns when no button
        // is chosen.
        return component.getSelectedItem() == null;
    }
    
    @Override
    protected void clear(RadioButtonPanel component)
    {
       //not supported
    }
    
    @Override
    protected void setBackground(RadioButtonPanel component, Color color)
    {
        //not supported
    }
}
