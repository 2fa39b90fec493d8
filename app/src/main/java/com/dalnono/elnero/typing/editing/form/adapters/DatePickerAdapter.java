/*
 * Edits a Date through a SwingX JXDatePicker that uses the given format, with Monday as the first
 * day of the week and weekends drawn in a look-and-feel color. Commit actions go to action
 * listeners and changes of the date property go to change listeners. Error coloring is applied to
 * the picker's text editor.
 */
package com.dalnono.elnero.typing.editing.form.adapters;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;

import javax.swing.UIManager;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.JXMonthView;

class DatePickerAdapter extends AbstractControlAdapter<JXDatePicker, Date>
{
    private DateFormat _format;

    public DatePickerAdapter(DateFormat format)
    {
        _format = format;
    }
    
    @Override
    public JXDatePicker create()
    {
        JXDatePicker control = new JXDatePicker();
        // This single format is used to both show and parse the date.
        control.setFormats(new DateFormat[] { _format });
        control.addActionListener(new ActionListener()
        {
            @Override
            public void actionPerformed(ActionEvent e)
            {
                // Only commit actions are forwarded; other picker actions are ignored.
                if("datePickerCommit".equals(e.getActionCommand()))
                    fireActionPerformed(e);
            }
        });
        
        control.addPropertyChangeListener(new PropertyChangeListener()
        {
            @Override
            public void propertyChange(PropertyChangeEvent e)
            {
                // Every change of the date property notifies change listeners, whether it came
                // from the user or from set.
                if("date".equals(e.getPropertyName()))
                    fireChange();
            }
        });

        // Read from the look-and-feel defaults under this key, so it may be null.
        Color weekendColor = UIManager.getLookAndFeelDefaults().getColor("JXMonthViewMod.weekendForeground");
        JXMonthView mv = control.getMonthView();
        mv.setFirstDayOfWeek(Calendar.MONDAY);
        mv.setDayForeground(Calendar.SATURDAY, weekendColor);
        mv.setDayForeground(Calendar.SUNDAY, weekendColor);

        return control;
    }


    @Override
    protected void set(JXDatePicker component, Date value)
    {
        component.setDate(value);
    }

    @Override
    protected Date get(JXDatePicker component)
    {
        return component.getDate();
    }

    @Override
    protected boolean empty(JXDatePicker component)
    {
        return component.getDate() == null;
    }

    /**
     * The color is applied to the editor field, so error() highlights the visible text box.
     */
    @Override
    protected void setBackground(JXDatePicker component, Color color)
    {
        component.getEditor().setBackground(color);
    }

    /**
     * Reads the editor, so error() saves and restores the same field it paints.
     */
    @Override
    protected Color getBackground(JXDatePicker component)
    {
        return component.getEditor().getBackground();
    }
}
