package com.velnoren.types;

import java.util.Date;
import java.util.Objects;

/**
 * A span of time; a null end is open.
 */
public class DateRange {
    private final Date _from;
    private final Date _to;

    public DateRange(Date from, Date to) {
        _from = from;
        _to = to;
    }

    /** The range open at both ends. */
    public static DateRange forever() {
        return new DateRange(null, null);
    }

    public Date getFrom() {
        return _from;
    }

    public Date getTo() {
        return _to;
    }

    @Override
    public boolean equals(Object obj) {
        // Ends compare by value; a null end equals only another null end, so forever() equals
        // every range open at both ends.
        return obj instanceof DateRange && Objects.equals(_from, ((DateRange) obj)._from)
                && Objects.equals(_to, ((DateRange) obj)._to);
    }

    @Override
    public int hashCode() {
        return Objects.hash(_from, _to);
    }
}
