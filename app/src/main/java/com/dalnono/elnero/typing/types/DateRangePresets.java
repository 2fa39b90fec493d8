package com.dalnono.elnero.typing.types;

import java.util.Calendar;
import java.util.Date;

/**
 * Resolves a relative preset to the fixed range it covers now: from the first millisecond of
 * its first day to the last millisecond of its last day (for the epoch preset, up to now).
 */
public class DateRangePresets
{
    public static FixedDateRange getPresetDateRange(PresetsRelative preset)
    {
        // Both ends start at today 00:00:00.000 in the default time zone; each case moves them to
        // the right day.
        Calendar from = startOfToday();
        Calendar to = startOfToday();
        switch (preset)
        {
            case PRESETS_YESTERDAY:
                from.add(Calendar.DATE, -1);
                to.add(Calendar.DATE, -1);
                break;
            case PRESETS_LAST_7_DAYS:
                // -6 days plus today makes seven days, today included.
                from.add(Calendar.DATE, -6);
                break;
            case PRESETS_LAST_30_DAYS:
                from.add(Calendar.DATE, -29);
                break;
            case PRESETS_THIS_MONTH:
                from.set(Calendar.DAY_OF_MONTH, 1);
                break;
            case PRESETS_LAST_MONTH:
                from.set(Calendar.DAY_OF_MONTH, 1);
                from.add(Calendar.MONTH, -1);
                to.set(Calendar.DAY_OF_MONTH, 1);
                // The day before the 1st of this month is the last day of last month, whatever its
                // length.
                to.add(Calendar.DATE, -1);
                break;
            case PRESETS_THIS_YEAR:
                from.set(Calendar.DAY_OF_YEAR, 1);
                break;
            case PRESETS_LAST_YEAR:
                from.set(Calendar.DAY_OF_YEAR, 1);
                from.add(Calendar.YEAR, -1);
                to.set(Calendar.DAY_OF_YEAR, 1);
                to.add(Calendar.DATE, -1);
                break;
            case PRESETS_SINCE_UNIX_EPOCH_TIME:
                // Returned directly, so this range ends now and skips the end-of-day step below.
                return new FixedDateRange(new DateTime(0L), new DateTime(new Date()));
            // PRESETS_TODAY and any other preset cover today only.
            default:
                break;
        }
        // Moves to to the last millisecond of its day: D 00:00:00.000 becomes D 23:59:59.999.
        to.add(Calendar.DATE, 1);
        to.add(Calendar.MILLISECOND, -1);
        return new FixedDateRange(new DateTime(from.getTime()), new DateTime(to.getTime()));
    }

    private static Calendar startOfToday()
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }
}
