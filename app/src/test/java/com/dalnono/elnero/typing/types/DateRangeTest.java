package com.dalnono.elnero.typing.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.Date;

import org.junit.Test;

/** Date and date range values: their text forms and the relative presets. */
public class DateRangeTest {

    @Test
    public void dateTimeTextFormsParseBack() {
        DateTime time = new DateTime(1_700_000_000_123L);
        // The 123 milliseconds survive the trip through the text form.
        assertEquals(time, DateTime.parse(time.toString()));
        // zone given by name, or not at all (then the local zone)
        assertEquals(new Date(0L), DateTime.parse("1970-01-01 00:00:00.0 UTC").getDate());
        // With no zone named, the local zone applies.
        DateTime local = DateTime.parse("2024-01-05 13:04:09.7");
        // The local form stops at whole seconds.
        assertEquals("2024-01-05 13:04:09", local.toLocalString());
        // The digits after the point count as milliseconds, so ".7" gives 7, not 700.
        assertEquals(7L, local.getTime() % 1000);
        // Text that is no timestamp gives null rather than an exception.
        assertNull(DateTime.parse("yesterday"));
    }

    @Test
    public void fixedAndRelativeRangesParseBack() {
        // One day long: 1_000_086_400_000 - 1_000_000_000_000 = 86_400_000 ms.
        DateRange fixed = new DateRange(new Date(1_000_000_000_000L), new Date(1_000_086_400_000L));
        DateRange parsed = DateRange.parse(fixed.toString());
        assertTrue(fixed.isCopyEquals(parsed));
        assertTrue(parsed.isValidRange());
        // A range whose start lies after its end is not valid.
        assertFalse(new DateRange(new Date(2_000L), new Date(1_000L)).isValidRange());

        DateRange lastMonth = new DateRange(PresetsRelative.PRESETS_LAST_MONTH);
        // A relative range is written as the name of its preset, so it stays relative when read
        // back.
        assertEquals("PRESETS_LAST_MONTH", lastMonth.toString());
        assertTrue(DateRange.parse(lastMonth.toString()).isRelative());
        // The spoken form is read as well, with surrounding spaces dropped.
        assertEquals(PresetsRelative.PRESETS_LAST_7_DAYS, DateRange.parse(" last 7 days ").getRelativeItem());

        // Unreadable text, a range with one unreadable end, and null all give null.
        assertNull(DateRange.parse("garbage"));
        assertNull(DateRange.parse("garbage to 2024-01-01 00:00:00.0 +0000"));
        assertNull(DateRange.parse(null));
    }

    @Test
    public void presetsCoverWholeDays() {
        // Local midnight today, the start every day preset is measured from.
        Calendar today = Calendar.getInstance();
        today.set(Calendar.HOUR_OF_DAY, 0);
        today.set(Calendar.MINUTE, 0);
        today.set(Calendar.SECOND, 0);
        today.set(Calendar.MILLISECOND, 0);
        Calendar tomorrow = (Calendar) today.clone();
        tomorrow.add(Calendar.DATE, 1);
        FixedDateRange range = DateRangePresets.getPresetDateRange(PresetsRelative.PRESETS_TODAY);
        assertEquals(today.getTimeInMillis(), range.getFromDate().getTime());
        // Ranges end one millisecond before the next midnight, so the end is inclusive.
        assertEquals(tomorrow.getTimeInMillis() - 1, range.getToDate().getTime());

        Calendar firstOfThisMonth = (Calendar) today.clone();
        firstOfThisMonth.set(Calendar.DAY_OF_MONTH, 1);
        Calendar firstOfLastMonth = (Calendar) firstOfThisMonth.clone();
        // Calendar.add rolls a January start back to December of the year before.
        firstOfLastMonth.add(Calendar.MONTH, -1);
        range = DateRangePresets.getPresetDateRange(PresetsRelative.PRESETS_LAST_MONTH);
        assertEquals(firstOfLastMonth.getTimeInMillis(), range.getFromDate().getTime());
        assertEquals(firstOfThisMonth.getTimeInMillis() - 1, range.getToDate().getTime());

        range = DateRangePresets.getPresetDateRange(PresetsRelative.PRESETS_SINCE_UNIX_EPOCH_TIME);
        // The since-epoch preset starts at 0 ms.
        assertEquals(0L, range.getFromDate().getTime());
    }
}
