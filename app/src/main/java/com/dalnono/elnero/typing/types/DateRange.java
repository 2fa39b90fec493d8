package com.dalnono.elnero.typing.types;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Objects;

/**
 * A date range that is either fixed (from/to) or relative (a preset such as "Last Month" that is
 * resolved when used). Both parts are kept so the picker can switch between them.
 * Text form (toString/parse): "FROM to TO" with DateTime's default format for a fixed range, or
 * the preset name (for example "PRESETS_LAST_MONTH") for a relative one.
 */
public class DateRange
{
    private static final String SEPARATOR = " to ";

    private final FixedDateRange _fixedDateRange;
    private final PresetsRelative _relativeItem;
    /**
     * Decides which part is in use; the other part is kept so the picker can switch back.
     */
    private final boolean _relative;

    /**
     * Fixed range covering today.
     */
    public DateRange()
    {
        // Fixed mode, with PRESETS_TODAY stored only as the preset a switch to relative would
        // start from.
        this(DateRangePresets.getPresetDateRange(PresetsRelative.PRESETS_TODAY), PresetsRelative.PRESETS_TODAY, false);
    }

    public DateRange(Date fromDate, Date toDate)
    {
        this(new DateTime(fromDate), new DateTime(toDate));
    }

    public DateRange(DateTime fromDate, DateTime toDate)
    {
        // PRESETS_TODAY is the preset a later switch to relative mode would show.
        this(fromDate, toDate, PresetsRelative.PRESETS_TODAY, false);
    }

    public DateRange(DateTime fromDate, DateTime toDate, PresetsRelative relativeItem, boolean relative)
    {
        this(new FixedDateRange(fromDate, toDate), relativeItem, relative);
    }

    public DateRange(FixedDateRange fixedDateRange)
    {
        this(fixedDateRange, PresetsRelative.PRESETS_TODAY, false);
    }

    /**
     * Relative range; its fixed part is the range the preset covers now.
     */
    public DateRange(PresetsRelative relativeItem)
    {
        this(DateRangePresets.getPresetDateRange(relativeItem), relativeItem, true);
    }

    public DateRange(FixedDateRange fixedDateRange, PresetsRelative relativeItem, boolean relative)
    {
        _fixedDateRange = fixedDateRange;
        _relativeItem = relativeItem;
        _relative = relative;
    }

    public static DateRange createCopy(DateRange range)
    {
        // The fixed dates get new DateTime objects; the preset and the mode are kept.
        return new DateRange(copy(range.getFromDate()), copy(range.getToDate()), range._relativeItem, range._relative);
    }

    private static DateTime copy(DateTime dt)
    {
        // A null or dateless DateTime is returned as is, shared with the source.
        return (dt == null || dt.getDate() == null) ? dt : new DateTime(dt.getTime());
    }

    public FixedDateRange getFixedDateRange()
    {
        return _fixedDateRange;
    }

    public PresetsRelative getRelativeItem()
    {
        return _relativeItem;
    }

    public boolean isRelative()
    {
        return _relative;
    }

    public DateTime getFromDate()
    {
        return _fixedDateRange.getFromDate();
    }

    public DateTime getToDate()
    {
        return _fixedDateRange.getToDate();
    }

    /**
     * A relative range is always valid; a fixed one needs both dates, from not after to.
     */
    public boolean isValidRange()
    {
        if (_relative)
        {
            // A relative range counts as valid when it has a preset; its dates are not checked.
            return _relativeItem != null;
        }
        DateTime from = getFromDate();
        DateTime to = getToDate();
        // Equal from and to dates count as valid.
        return from != null && to != null && from.getDate() != null && to.getDate() != null
                && !from.getDate().after(to.getDate());
    }

    /**
     * Same mode, preset and dates.
     */
    public boolean isCopyEquals(DateRange other)
    {
        // The dates are compared even when both ranges are relative.
        return other != null
                && _relative == other._relative
                && _relativeItem == other._relativeItem
                && Objects.equals(getFromDate(), other.getFromDate())
                && Objects.equals(getToDate(), other.getToDate());
    }

    /**
     * The preset's display name for a relative range, else "from - to" to the second.
     */
    public String toDisplayString()
    {
        if (_relative)
        {
            // String.valueOf gives "null" for a missing preset instead of throwing.
            return String.valueOf(_relativeItem);
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format(format, getFromDate()) + " - " + format(format, getToDate());
    }

    private static String format(SimpleDateFormat format, DateTime dt)
    {
        return (dt == null || dt.getDate() == null) ? "" : format.format(dt.getDate());
    }

    @Override
    public String toString()
    {
        if (_relative)
        {
            // A relative range needs a non-null preset here, or name() throws
            // NullPointerException.
            return _relativeItem.name();
        }
        // parse splits on SEPARATOR and reads each side with DateTime.parse, so these two forms
        // must stay in step.
        return getFromDate() + SEPARATOR + getToDate();
    }

    /**
     * Reads the toString form back; null when the text is neither a preset name nor two dates.
     */
    public static DateRange parse(String text)
    {
        if (text == null)
        {
            return null;
        }
        text = text.trim();
        for (PresetsRelative preset : PresetsRelative.values())
        {
            // Matches the exact enum name or the display name in any case; presets are tried
            // before the date split.
            if (preset.name().equals(text) || preset.toString().equalsIgnoreCase(text))
            {
                return new DateRange(preset);
            }
        }
        // The first " to " splits the text; each side is trimmed before parsing.
        int index = text.indexOf(SEPARATOR);
        if (index < 0)
        {
            return null;
        }
        DateTime from = DateTime.parse(text.substring(0, index).trim());
        DateTime to = DateTime.parse(text.substring(index + SEPARATOR.length()).trim());
        if (from == null || to == null)
        {
            return null;
        }
        // from is not checked against to, so a parsed range can fail isValidRange().
        return new DateRange(from, to);
    }
}
