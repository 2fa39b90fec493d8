package com.dalnono.elnero.typing.types;

/**
 * A date range between two fixed points in time.
 */
public class FixedDateRange
{
    private final DateTime _fromDate;
    private final DateTime _toDate;

    /**
     * Both ends are kept as given: no null check and no check that from comes before to.
     */
    public FixedDateRange(DateTime fromDate, DateTime toDate)
    {
        _fromDate = fromDate;
        _toDate = toDate;
    }

    public DateTime getFromDate()
    {
        return _fromDate;
    }

    public DateTime getToDate()
    {
        return _toDate;
    }
}
