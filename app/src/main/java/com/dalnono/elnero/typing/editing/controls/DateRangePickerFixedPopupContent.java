/*
 * Builds a Swing panel with "From" and "To" date-time pickers that edit one fixed date range and
 * report each change to a callback. User picks on either month view, and text changes in either
 * editor, rebuild `_dateRange`. `updateDateRangeSelection` then flags the covered days in both
 * month views and colours the to-editor red when the range is inverted. The shared `_updating`
 * flag silences listener work while values are pushed into the pickers from code, so
 * `setDateRange` can notify the callback once, at its end. `initComponents` runs from the
 * constructor and creates the pickers every setter relies on.
 */
package com.dalnono.elnero.typing.editing.controls;

import com.dalnono.elnero.typing.types.DateRange;
import com.dalnono.elnero.typing.types.DateRangePresets;
import com.dalnono.elnero.typing.types.DateTime;
import com.dalnono.elnero.typing.types.FixedDateRange;
import com.dalnono.elnero.typing.types.PresetsRelative;
import com.dalnono.elnero.util.ui.components.LabelGroupWithBackground;

import java.awt.Color;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.jdesktop.swingx.JXMonthView;

public class DateRangePickerFixedPopupContent {
    public static final Color TEXT_FIELD_COLOR = UIManager.getLookAndFeelDefaults().getColor("TextField.foreground");
    /**
     * Both colours are read once when the class loads, so a look-and-feel installed afterwards
     * does not change them.
     */
    public static final Color TEXT_FIELD_ERROR_COLOR = UIManager.getLookAndFeelDefaults().getColor("7-dark-red");

    private DateTimePicker _fromDateTimePicker;
    private DateTimePicker _toDateTimePicker;

    private JPanel _fixedDateRangePanel;

    private String _format;

    private DateTimeRangePresetsChangeAction _callBack;

    private DateRange _dateRange;
    /**
     * While true, the month-view listeners, both document listeners and the publishing step of
     * `updateDateRangeSelection` all do nothing. It is read and written as a plain on/off switch.
     */
    private AtomicBoolean _updating = new AtomicBoolean(false);


    /**
     * With no initial range, `initComponents` falls back to the today preset and stores it through
     * `setDateRange`, with no callback to notify.
     */
    public DateRangePickerFixedPopupContent() {
        this(null,
            null,
            null);
    }

    /**
     * The callback is assigned before `initComponents` so that, when `value` is null, the
     * `setDateRange` call at the end of `initComponents` already reaches it. A null pattern falls
     * back to the default `DateTime` format pattern.
     */
    public DateRangePickerFixedPopupContent(DateRange value, String pattern, DateTimeRangePresetsChangeAction callBack) {

        this._callBack = callBack;
        this._dateRange = (value == null) ? null : DateRange.createCopy(value);

        _format = (pattern == null) ? DateTime.getDefaultFormat().toPattern() : pattern;

        initComponents(_dateRange);
    }

    public void setDateTimeRangePresetsChangeActionCallBack(DateTimeRangePresetsChangeAction callBack) {
        this._callBack = callBack;
    }

    /**
     * A null range is ignored. `copy1` is stored first because the document listeners fired by
     * `setFromDate` and `setToDate` read `_dateRange` for the other end and the relative item.
     * `copy2` replaces whatever those listeners rebuilt, so the stored result keeps the caller's
     * values exactly. The callback then runs once with it.
     */
    public void setDateRange(DateRange dateRange) {
        if (dateRange != null) {
            DateRange copy1 = DateRange.createCopy(dateRange);
            DateRange copy2 = DateRange.createCopy(dateRange);

            _dateRange = copy1;
            
            DateTime fromDate = dateRange.getFromDate();
            setFromDate(fromDate);

            // Raising the to view's lower bound with the flag on keeps a month-view listener from
            // rewriting the to date mid-update.
            _updating.set(true);

            if (fromDate != null && fromDate.getDate() != null) {
                _toDateTimePicker.getMonthView().setLowerBound(getFromDate().getDate());
            }

            _updating.set(false);

            setToDate(dateRange.getToDate());

            // With the flag on, `updateDateRangeSelection` only recolours and flags days and does
            // not publish the partly rebuilt range.
            _updating.set(true);

            updateDateRangeSelection();
            _dateRange = copy2;

            _updating.set(false);

            if (_callBack != null) {
                _callBack.perform(_dateRange);
            }
        }
    }

    public DateRange getDateRange() {
        return _dateRange;
    }

    public JPanel getFixedDateRangePanel() {
        return _fixedDateRangePanel;
    }

    /**
     * A null pattern is ignored. Otherwise both pickers switch format and the callback receives
     * the current, unchanged range.
     */
    public void setFormats(String pattern) {
        if (pattern != null) {
            _format = pattern;

            _fromDateTimePicker.setFormats(new String[]{_format});
            _toDateTimePicker.setFormats(new String[]{_format});

            if (_callBack != null) {
                _callBack.perform(getDateRange());
            }
        }
    }

    /**
     * Lets outside code silence every listener around its own batch of changes. It must be reset
     * to false afterwards, or later user edits are no longer stored or published.
     */
    public void setIsUpdating(boolean updating) {
        _updating.set(updating);
    }

    private void initComponents(DateRange dateRange) {
        _fixedDateRangePanel = new TransparentPanel();

        // The today preset supplies whichever picker date the given range does not.
        FixedDateRange presetDateRange = DateRangePresets.getPresetDateRange(PresetsRelative.PRESETS_TODAY);

        Date fromDate = (dateRange == null) ? presetDateRange.getFromDate().getDate() : dateRange.getFromDate().getDate();
        _fromDateTimePicker = new DateTimePicker(fromDate);

        JXMonthView fromMonthView = _fromDateTimePicker.getMonthView();
        fromMonthView.setZoomable(true);
        fromMonthView.setShowingLeadingDays(true);
        fromMonthView.setShowingTrailingDays(true);
        
        // When the user picks a from date, this raises the to picker's lower bound to it and moves
        // the to date when it no longer lies strictly after the from date.
        fromMonthView.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!_updating.get()) {
                    DateTime toDate = getToDate();
                    DateTime fromDate = getFromDate();
                    FixedDateRange presetDateRange = DateRangePresets.getPresetDateRange(PresetsRelative.PRESETS_TODAY);

                    Date toDateDate = (toDate == null) ? presetDateRange.getToDate().getDate() : toDate.getDate();
                    Date fromDateDate = (fromDate == null) ? presetDateRange.getFromDate().getDate() : fromDate.getDate();

                    _toDateTimePicker.getMonthView().setLowerBound(fromDateDate);

                    // Move the to-date onto the from-day (keeping the current time, or the from time if that is later) when it no longer lies after it
                    if (toDate == null || fromDate == null || !toDateDate.after(fromDateDate)) {
                        // For example, from 10 Mar 14:00 picked at 09:30 gives 10 Mar 09:30, which
                        // is before the from date, so the to date becomes 10 Mar 14:00. Picked at
                        // 16:00, it becomes 10 Mar 16:00.
                        Calendar now = new GregorianCalendar();

                        GregorianCalendar adjustedToCal = new GregorianCalendar();
                        adjustedToCal.setTime(fromDateDate);
                        adjustedToCal.set(Calendar.HOUR_OF_DAY, now.get(Calendar.HOUR_OF_DAY));
                        adjustedToCal.set(Calendar.MINUTE, now.get(Calendar.MINUTE));
                        adjustedToCal.set(Calendar.SECOND, now.get(Calendar.SECOND));
                        adjustedToCal.set(Calendar.MILLISECOND, now.get(Calendar.MILLISECOND));

                        setToDate(adjustedToCal.getTime().before(fromDateDate) ? fromDateDate : adjustedToCal.getTime());
                    } else {
                        setToDate(toDateDate);
                    }
                    // The flag is off here, so this call also stores and publishes the new range.
                    updateDateRangeSelection();
                }
            }
        });

        _fromDateTimePicker.setFormats(new String[]{_format});
        _fromDateTimePicker.setTimeFormat("HH:mm:ss.S");

        // Typing is disabled, so editor text changes only through the picker.
        _fromDateTimePicker.getEditor().setEditable(false);
        _fromDateTimePicker.getEditor().getDocument().addDocumentListener(new FromDocumentListenerImpl());
        
        Date toDate = (dateRange == null) ? presetDateRange.getToDate().getDate() : dateRange.getToDate().getDate();
        _toDateTimePicker = new DateTimePicker(toDate);

        JXMonthView toMonthView = _toDateTimePicker.getMonthView();
        toMonthView.setZoomable(true);
        toMonthView.setShowingLeadingDays(true);
        toMonthView.setShowingTrailingDays(true);

        // Picking a to date only refreshes flags, colour and the stored range; it never moves or
        // bounds the from date.
        toMonthView.addActionListener(new ActionListener() {
            @Override
            public void actionPerformed(ActionEvent e) {
                if (!_updating.get()) {
                    updateDateRangeSelection();
                }
            }
        });

        _toDateTimePicker.setFormats(new String[]{_format});
        _toDateTimePicker.setTimeFormat("HH:mm:ss.S");

        _toDateTimePicker.getEditor().setEditable(false);
        _toDateTimePicker.getEditor().getDocument().addDocumentListener(new ToDocumentListenerImpl());

        LabelGroupWithBackground fromLabel = new LabelGroupWithBackground("From");
        LabelGroupWithBackground toLabel = new LabelGroupWithBackground("To");

        _fixedDateRangePanel.setToolTipText("Fixed Date Range");

        // Labels sit in column 0 with weight 0 and 5 px internal padding, and pickers in column 1
        // take all extra width. Rows 1 and 2 share vertical space equally.
        GridBagConstraints gridBagConstraints = new GridBagConstraints(0, 1, 1, 1, 0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 5, 0);
        _fixedDateRangePanel.add(fromLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints(1, 1, 1, 1, 1.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(3, 0, 3, 0), 0, 0);
        _fixedDateRangePanel.add(_fromDateTimePicker, gridBagConstraints);

        gridBagConstraints = new GridBagConstraints(0, 2, 1, 1, 0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 5, 0);
        _fixedDateRangePanel.add(toLabel, gridBagConstraints);
        gridBagConstraints = new GridBagConstraints(1, 2, 1, 1, 1.0, 0.5, GridBagConstraints.NORTHWEST, GridBagConstraints.BOTH, new Insets(0, 0, 3, 0), 0, 0);
        _fixedDateRangePanel.add(_toDateTimePicker, gridBagConstraints);

        LabelGroupWithBackground.groupLabels(new LabelGroupWithBackground[]{fromLabel, toLabel});

        // Ensures `_dateRange` is non-null before any listener calls
        // `_dateRange.getRelativeItem()`; with a given range the constructor has already stored
        // it.
        if (dateRange == null) {
            setDateRange(new DateRange(fromDate, toDate));
        }
    }

    /**
     * Recomputes the shared visual state from the pickers' current dates and, unless updating,
     * stores and publishes the range. It does nothing when either picker is empty.
     */
    private void updateDateRangeSelection() {
        JXMonthView fromMonthView = _fromDateTimePicker.getMonthView();
        JXMonthView toMonthView = _toDateTimePicker.getMonthView();

        DateTime toDate = getToDate();
        DateTime fromDate = getFromDate();

        JFormattedTextField toEditor = _toDateTimePicker.getEditor();

        if (toDate != null && fromDate != null) {
            Date toDateDate = toDate.getDate();
            Date fromDateDate = fromDate.getDate();
            
            // An inverted range clears all flags in both views rather than flagging a partial
            // span.
            if (toDateDate.before(fromDateDate)) {
                toEditor.setForeground(TEXT_FIELD_ERROR_COLOR);

                fromMonthView.clearFlaggedDates();
                toMonthView.clearFlaggedDates();
            } else {

                toEditor.setForeground(TEXT_FIELD_COLOR);

                // Steps one day at a time from the from instant. For example, from 10 Mar 14:00 to
                // 12 Mar 09:00 adds 10 Mar and 11 Mar at 14:00, then stops because 12 Mar 14:00 is
                // not before the end.
                Calendar cal = new GregorianCalendar();
                cal.setTime(fromDateDate);

                List<Date> dates = new ArrayList<>();
                while (cal.getTime().before(toDateDate)) {
                    dates.add(cal.getTime());
                    cal.add(Calendar.DATE, 1);
                }
                // Adding both ends flags the last day that the daily step overshoots, and flags
                // the single day when from equals to and the loop adds nothing. The from date may
                // appear twice.
                dates.add(fromDateDate);
                dates.add(toDateDate);
                Date[] datesArray = dates.toArray(new Date[dates.size()]);

                fromMonthView.setFlaggedDates(datesArray);
                toMonthView.setFlaggedDates(datesArray);
            }

            if (!_updating.get()) {
                // Keeps the previous relative item, which is why `_dateRange` must already be
                // non-null here.
                _dateRange = new DateRange(fromDate, toDate, _dateRange.getRelativeItem(), false);

                if (_callBack != null) {
                    _callBack.perform(_dateRange);
                }
            }
        }
    }

    /**
     * Compares the stored range, not the pickers, by formatting both ends as `yyyyMMdd` in the
     * default time zone. It is false when either end is null.
     */
    public boolean isOnSameDay() {

        boolean isOnSameDay = false;

        DateRange dateRange = getDateRange();

        DateTime fromDate = dateRange.getFromDate();
        DateTime toDate = dateRange.getToDate();


        if (toDate != null && fromDate != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
            isOnSameDay = dateFormat.format(fromDate.getDate()).equals(dateFormat.format(toDate.getDate()));
        }

        return isOnSameDay;
    }

    /**
     * A null value sets the picker to the current time.
     */
    private void setFromDate(DateTime fromDate) {
        Date date = new Date();

        if (fromDate != null) {
            date = fromDate.getDate();
        }

        _fromDateTimePicker.setDate(date);

    }

    /**
     * Wraps the picker's current date in a new `DateTime`; null when the picker holds no date.
     */
    public DateTime getFromDate() {
        DateTime dateTime = null;
        Date date = _fromDateTimePicker.getDate();
        if (date != null) {
            dateTime = new DateTime(date);
        }
        return dateTime;
    }

    private boolean isFromDateEmpty() {
        return _fromDateTimePicker.getDate() == null;
    }

    /**
     * Converts the date and delegates to the `DateTime` overload; null becomes a default `new
     * DateTime()`.
     */
    private void setToDate(Date toDate) {
        DateTime date = new DateTime();

        if (toDate != null) {
            date = new DateTime(toDate);
        }

        setToDate(date);
    }

    /**
     * A null value sets the to picker to the current time.
     */
    private void setToDate(DateTime toDate) {
        Date date = new Date();

        if (toDate != null) {
            date = toDate.getDate();
        }

        _toDateTimePicker.setDate(date);
    }

    public DateTime getToDate() {
        DateTime dateTime = null;
        Date date = _toDateTimePicker.getDate();
        if (date != null) {
            dateTime = new DateTime(date);
        }
        return dateTime;
    }

    private boolean isToDateEmpty() {
        return _toDateTimePicker.getDate() == null;
    }

    /**
     * Receives the whole range after each stored change, format change or `setDateRange` call.
     */
    public static abstract class DateTimeRangePresetsChangeAction {
        public abstract void perform(DateRange dateRangePresets);
    }


    /**
     * Non-opaque, so the hosting popup's background shows through; its `GridBagLayout` matches the
     * constraints used in `initComponents`.
     */
    public static class TransparentPanel extends JPanel {
        public TransparentPanel() {
            super(new GridBagLayout());
            setOpaque(false);
        }
    }

    /**
     * Fixed dark grey, centred text.
     */
    public static class GreyLabel extends JLabel {
        public GreyLabel(String label) {
            super(label);

            setForeground(new Color(70, 70, 70));
            setHorizontalAlignment(SwingConstants.CENTER);
        }
    }

    /**
     * Runs on every text change of the from editor, including those caused by `setDate`, unless
     * the flag is set.
     */
    private class FromDocumentListenerImpl implements DocumentListener {
        public FromDocumentListenerImpl() {

        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            update();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            update();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            update();
        }

        private void update() {

            if (!_updating.get()) {
                // Combines the picker's from date with the stored to date, not the to picker's. An
                // invalid range turns only the from editor red, while a valid one restores both
                // editors.
                _dateRange = new DateRange(getFromDate(),
                        _dateRange.getToDate(),
                        _dateRange.getRelativeItem(),
                        false);

                if (_dateRange.isValidRange()) {
                    _fromDateTimePicker.getEditor().setForeground(TEXT_FIELD_COLOR);
                    _toDateTimePicker.getEditor().setForeground(TEXT_FIELD_COLOR);
                } else {
                    _fromDateTimePicker.getEditor().setForeground(TEXT_FIELD_ERROR_COLOR);
                }

                if (_callBack != null) {
                    _callBack.perform(_dateRange);
                }
            }
        }
    }

    /**
     * Mirrors the from listener for the to editor, combining the stored from date with the
     * picker's to date.
     */
    private class ToDocumentListenerImpl implements DocumentListener {
        public ToDocumentListenerImpl() {

        }

        @Override
        public void insertUpdate(DocumentEvent e) {
            update();
        }

        @Override
        public void removeUpdate(DocumentEvent e) {
            update();
        }

        @Override
        public void changedUpdate(DocumentEvent e) {
            update();
        }

        private void update() {
            if (!_updating.get()) {
                _dateRange = new DateRange(_dateRange.getFromDate(),
                        getToDate(),
                        _dateRange.getRelativeItem(),
                        false);

                // An invalid range turns only the to editor red; a valid one restores both
                // editors, clearing a red mark left by the other listener.
                if (_dateRange.isValidRange()) {
                    _fromDateTimePicker.getEditor().setForeground(TEXT_FIELD_COLOR);
                    _toDateTimePicker.getEditor().setForeground(TEXT_FIELD_COLOR);
                } else {
                    _toDateTimePicker.getEditor().setForeground(TEXT_FIELD_ERROR_COLOR);
                }

                if (_callBack != null) {
                    _callBack.perform(_dateRange);
                }
            }
        }
    }
}
