package com.dalnono.elnero.typing.editing.controls;

import java.awt.FlowLayout;
import java.util.Calendar;
import java.util.Date;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerDateModel;

import org.jdesktop.swingx.JXDatePicker;
import org.jdesktop.swingx.calendar.SingleDaySelectionModel;

/**
 * Date picker with a time-of-day spinner below the calendar. A date set with a time keeps it and
 * moves the spinner; a date at exactly midnight (as the calendar gives) gets the spinner's time.
 */
public class DateTimePicker extends JXDatePicker
{
    private JSpinner _timeSpinner;
    private boolean _updating;

    public DateTimePicker()
    {
        this(null);
    }

    public DateTimePicker(Date date)
    {
        super(date);
        // The date is set again after the swap so the new selection model holds it.
        getMonthView().setSelectionModel(new SingleDaySelectionModel(getLocale()));
        super.setDate(date);
        _timeSpinner = new JSpinner(new SpinnerDateModel());
        setTimeFormat("HH:mm:ss");
        // With no date the spinner starts at midnight today, so a day picked later gets 00:00:00.
        _timeSpinner.setValue(date != null ? date : startOfDay(new Date()));
        _timeSpinner.addChangeListener(e -> {
            // _updating is set while setDate moves the spinner, so that move is not written back;
            // with no date the spinner's time waits for a day to be chosen.
            if (!_updating && getDate() != null)
            {
                // super skips the override, which would push the value back into the spinner that
                // fired this event.
                super.setDate(withTime(getDate(), (Date) _timeSpinner.getValue()));
            }
        });
        JPanel panel = new JPanel(new FlowLayout(FlowLayout.LEFT));
        panel.add(new JLabel("Time:"));
        panel.add(_timeSpinner);
        setLinkPanel(panel);
    }

    /**
     * Pattern of the time spinner, for example "HH:mm:ss.S".
     */
    public void setTimeFormat(String pattern)
    {
        _timeSpinner.setEditor(new JSpinner.DateEditor(_timeSpinner, pattern));
    }

    @Override
    public void setDate(Date date)
    {
        // _timeSpinner is still null if this runs from the superclass constructor, so the date is
        // then passed through unchanged.
        if (date != null && _timeSpinner != null)
        {
            // A date at exactly midnight takes the spinner's time: day D 00:00:00.000 with the
            // spinner at 14:30:00 becomes D 14:30:00.
            if (date.equals(startOfDay(date)))
            {
                date = withTime(date, (Date) _timeSpinner.getValue());
            }
            else
            {
                _updating = true;
                try
                {
                    _timeSpinner.setValue(date);
                }
                finally
                {
                    _updating = false;
                }
            }
        }
        super.setDate(date);
    }

    private static Date startOfDay(Date date)
    {
        return withTime(date, null);
    }

    /**
     * The day of date with the time of day of time (midnight for null).
     */
    private static Date withTime(Date date, Date time)
    {
        Calendar day = Calendar.getInstance();
        day.setTime(date);
        Calendar tod = Calendar.getInstance();
        if (time != null)
        {
            tod.setTime(time);
        }
        // Hour, minute, second and millisecond come from time; year, month and day from date, both
        // in the default time zone.
        for (int field : new int[] {Calendar.HOUR_OF_DAY, Calendar.MINUTE, Calendar.SECOND, Calendar.MILLISECOND})
        {
            day.set(field, time == null ? 0 : tod.get(field));
        }
        return day.getTime();
    }
}
