package com.dalnono.elnero.typing.types;

/**
 * Relative date ranges offered by the date range picker; each one is resolved to fixed dates
 * against the current time by DateRangePresets.
 */
public enum PresetsRelative
{
    PRESETS_TODAY("Today"),
    PRESETS_YESTERDAY("Yesterday"),
    PRESETS_LAST_7_DAYS("Last 7 Days"),
    PRESETS_LAST_30_DAYS("Last 30 Days"),
    PRESETS_THIS_MONTH("This Month"),
    PRESETS_LAST_MONTH("Last Month"),
    PRESETS_THIS_YEAR("This Year"),
    PRESETS_LAST_YEAR("Last Year"),
    PRESETS_SINCE_UNIX_EPOCH_TIME("Since 1970");

    private final String _displayName;

    PresetsRelative(String displayName)
    {
        _displayName = displayName;
    }

    @Override
    public String toString()
    {
        // The display name, not the constant name, is what toString gives, so a picker that
        // renders with toString shows "Last 7 Days".
        return _displayName;
    }
}
