/*
 * Edits a DateRange through a DateRangePicker set up with a format string. Only "DateRangeChanged"
 * actions are forwarded, and error coloring goes to the picker's editor.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import com.dalnono.elnero.typing.editing.controls.DateRangePicker;
import com.dalnono.elnero.typing.types.DateRange;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Adapter for the DateRangePicker
 */
class DateRangePickerAdapter extends AbstractControlAdapter<DateRangePicker, DateRange>
{
    private final String _format;

    /**
     *
     * @param format String containing the format to be supplied to the picker
     */
    public DateRangePickerAdapter(String format)
    {
        _format = format;
    }

    /**
     *
     * @return new DateRangePicker that forwards its range change events
     */
    @Override
    public DateRangePicker create()
    {
        DateRangePicker control = new DateRangePicker();
        // Passed to the picker as it is.
        control.setFormats(_format);

        control.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Other action commands from the picker are ignored.
                if("DateRangeChanged".equals(e.getActionCommand()))
                    fireActionPerformed(e);
            }
        });

        return control;
    }

    @Override
    protected void set(DateRangePicker component, DateRange value)
    {
        // Null is replaced by a new DateRange, so the picker always receives an object rather than
        // null.
        DateRange date = new DateRange();

        if(value != null)
            date = value;

        component.setDateRange(date);
    }

    @Override
    protected DateRange get(DateRangePicker component)
    {
        // The null check returns the same thing either way, so the picker's range or null is
        // returned unchanged.
        DateRange dateRange = component.getDateRange();

        if (dateRange != null) {
            return dateRange;
        }

        return null;
    }

    @Override
    protected boolean empty(DateRangePicker component)
    {
        // Empty only when the picker reports a null range; an empty DateRange object given by
        // set(null) is not null.
        return component.getDateRange() == null;
    }

    @Override
    protected void setBackground(DateRangePicker component, Color color)
    {
        // Painting the editor makes the error color show on the text field; getBackground reads
        // the same editor.
        component.getEditor().setBackground(color);
    }

    @Override
    protected Color getBackground(DateRangePicker component)
    {
        return component.getEditor().getBackground();
    }
}
