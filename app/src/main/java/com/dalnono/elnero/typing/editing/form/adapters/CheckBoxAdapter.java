/*
 * Edits a Boolean through an unlabeled JCheckBox and forwards its action events. The box always
 * holds true or false, so it is never empty, clearing leaves it as it is, and error coloring is
 * turned off.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBox;

class CheckBoxAdapter extends AbstractControlAdapter<JCheckBox, Boolean>
{
    @Override
    public JCheckBox create() {
        JCheckBox control = new JCheckBox("");
        
        control.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                fireActionPerformed(e);
            }
        });
        return control;
    }
    
    @Override
    protected void set(JCheckBox component, Boolean value)
    {
        // Null leaves the current checked state unchanged.
        if(value != null)
            component.setSelected(value);
    }

    @Override
    protected Boolean get(JCheckBox component)
    {
        // Never returns null.
        return component.isSelected();
    }
    
    @Override
    protected boolean empty(JCheckBox component)
    {
        // A checkbox is always either checked or unchecked, so this never reports empty.
        return false;
    }
    
    /**
     * Does nothing, so clearValue keeps the checked state instead of going through set(null).
     */
    @Override
    public void clear(JCheckBox component) {
    }

    /**
     * Because this does nothing, error() never recolors the checkbox.
     */
    @Override
    public void setBackground(JCheckBox component, Color color) {
        // Background is left unchanged
    }
}
