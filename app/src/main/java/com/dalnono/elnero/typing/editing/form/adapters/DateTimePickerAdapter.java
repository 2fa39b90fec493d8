/*
 * Edits a DateTime through a DateTimePicker, converting to and from Date. Commit actions are
 * forwarded, and date property changes also become action events, while error coloring goes to the
 * picker's editor.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.controls.DateTimePicker;
import com.dalnono.elnero.typing.types.DateTime;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Date;

class DateTimePickerAdapter extends AbstractControlAdapter<DateTimePicker, DateTime>
{
    private DateFormat _format;

    public DateTimePickerAdapter(DateFormat format)
    {
        _format = format;
    }
    
    @Override
    public DateTimePicker create()
    {
        DateTimePicker control = new DateTimePicker();
        // This single format is used to both show and parse the value.
        control.setFormats(new DateFormat[] { _format });

        control.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only commit actions are forwarded.
                if("datePickerCommit".equals(e.getActionCommand()))
                    fireActionPerformed(e);
            }
        });
        
        control.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                // Date changes go to action listeners, not change listeners, through the
                // ActionEvent overload, so listeners receive a null event.
                if("date".equals(e.getPropertyName()))
                    fireActionPerformed(null);
            }
        });

        return control;
    }

    @Override
    protected void set(DateTimePicker component, DateTime value)
    {
        // Null clears the picker; otherwise the wrapped Date is passed in.
        Date date = null;

        if(value != null)
            date = value.getDate();

        component.setDate(date);
    }

    @Override
    protected DateTime get(DateTimePicker component)
    {
        // Each call wraps the date in a new DateTime, and a null date gives null.
        Date date = component.getDate();

        if(date != null)
            return new DateTime(date);

        return null;
    }

    @Override
    protected boolean empty(DateTimePicker component)
    {
        return component.getDate() == null;
    }


    @Override
    protected void setBackground(DateTimePicker component, Color color)
    {
        // Paints the editor field so error highlighting shows on the text box.
        component.getEditor().setBackground(color);
    }

    @Override
    protected Color getBackground(DateTimePicker component)
    {
        return component.getEditor().getBackground();
    }
}
