/*
 * Indexes a DateRange as two child Date fields, "from" and "to", qualified under the range's field
 * name, and reads them back through the children map into a new DateRange. Open ends are written
 * as the earliest and latest representable Dates, so both children always exist, and reading turns
 * those extremes back into null. Sorting, the Contains, Within and Intersects filters and the
 * empty checks are all composed from Date queries on the two children. A single Date argument is
 * treated as a range from and to that same instant.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.types.DateRange;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.FieldValueQuery;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

/** Date range complex type converter. */
class DateRangeConverter extends ComplexTypeConverter<DateRange> {
    /** Property name for the inclusive/lower from date value. */
    protected static final String FROM = "from";
    /** Property name for the inclusive/upper to date value. */
    protected static final String TO = "to";

    /**
     * These are the extremes of the long millisecond scale. They stand for an open lower or upper
     * end in both stored and query values.
     */
    private static final Date MIN_DATE = new Date(Long.MIN_VALUE);
    private static final Date MAX_DATE = new Date(Long.MAX_VALUE);

    public DateRangeConverter() {
        super("daterange", DateRange.class);
    }

    @Override
    protected void writeImpl(DateRange value, String field, Document to) throws PandoraException {
        // Writing both ends every time keeps the pair complete, which the filters below rely on. A
        // range open at both ends is stored as MIN_DATE to MAX_DATE.
        Date fromDate = (value.getFrom() == null ? MIN_DATE : value.getFrom());
        Date toDate   = (value.getTo()   == null ? MAX_DATE : value.getTo());

        writeChild(field, FROM, fromDate, to);
        writeChild(field, TO, toDate, to);
    }
    
    @Override
    protected Object readComplexImpl(List<IndexableField> from, String prefix) throws PandoraException {
        Map<String, Object> values = super.readChildrenAsMap(from, prefix);
        // A child missing from the map gives null for that end, the same as an open end.
        return createDateRange((Date)values.get(FROM), (Date)values.get(TO));
    }

    /** Creates a date range with open-ended defaults. */
    private DateRange createDateRange(Date from, Date to) {
        // Only an exact sentinel value is mapped back to null; any other date, however early, is
        // kept.
        if (MIN_DATE.equals(from)) {
            from = null;
        }
        
        if (MAX_DATE.equals(to)) {
            to = null;
        }
        
        return new DateRange(from, to);
    }

    @Override
    protected SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
        SortField[] fromFields = getSortFields(Date.class, getQualifiedChildProperty(property, FROM), reverse, emptyFirst);
        SortField[] toFields   = getSortFields(Date.class, getQualifiedChildProperty(property, TO), reverse, emptyFirst);

        SortField[] all = new SortField[fromFields.length + toFields.length];
        // Ascending sorts by from, then to. Reversed sorts by to, then from, each reversed, so
        // later ends come first.
        if (!reverse) {
            System.arraycopy(fromFields, 0, all, 0, fromFields.length);
            System.arraycopy(toFields, 0, all, fromFields.length, toFields.length);
        } else {
            System.arraycopy(toFields, 0, all, 0, toFields.length);
            System.arraycopy(fromFields, 0, all, toFields.length, fromFields.length);
        }
        return all;
    }

    @Override
    protected Query createFilterImpl(PandoraFilter.Simple parameters) throws PandoraException {
        if (DateRange.class.isAssignableFrom(parameters.getType())) {
            String property = parameters.getProperty();

            if (parameters instanceof PandoraFilter.Contains) {
                PandoraFilter.Contains<DateRange> params = (PandoraFilter.Contains)parameters;
                return createContainsFilter(property, params.getValue());                
            } else if (parameters instanceof PandoraFilter.Within) {
                PandoraFilter.Within<DateRange> params = (PandoraFilter.Within)parameters;
                return createWithinFilter(property, params.getValue());                
            } else if (parameters instanceof PandoraFilter.Intersects) {
                PandoraFilter.Intersects<DateRange> params = (PandoraFilter.Intersects)parameters;
                return createIntersectFilter(property, params.getValue());                
            }
        } else if (Date.class.isAssignableFrom(parameters.getType())) {
            String property = parameters.getProperty();

            if (parameters instanceof PandoraFilter.Contains) {
                PandoraFilter.Contains<Date> params = (PandoraFilter.Contains)parameters;
                // A point range [t, t] lets the range filters answer single-date questions. For
                // Contains it matches stored ranges with from <= t and to >= t.
                DateRange pointRange = new DateRange(params.getValue(), params.getValue());
                return createContainsFilter(property, pointRange);                
            } else if (parameters instanceof PandoraFilter.Within) {
                PandoraFilter.Within<Date> params = (PandoraFilter.Within)parameters;
                DateRange pointRange = new DateRange(params.getValue(), params.getValue());
                return createWithinFilter(property, pointRange);
            } else if (parameters instanceof PandoraFilter.Intersects) {
                PandoraFilter.Intersects<Date> params = (PandoraFilter.Intersects)parameters;
                DateRange pointRange = new DateRange(params.getValue(), params.getValue());
                return createIntersectFilter(property, pointRange);
            }
        }

        // Other filter kinds and types give null, meaning this converter builds no query.
        return null;
    }

    private Query createContainsFilter(String property, DateRange range) throws PandoraException {
        // The stored range must cover the query range: stored from <= query from and stored to >=
        // query to. A null query from becomes MIN_DATE, so only ranges stored open at the start
        // pass that half.
        Query fromFilter = getFilter(Date.class, new PandoraFilter.LessThan(
            getQualifiedChildProperty(property, FROM), (range.getFrom() == null ? MIN_DATE : range.getFrom()), true));
        Query toFilter = getFilter(Date.class, new PandoraFilter.GreaterThan(
            getQualifiedChildProperty(property, TO), (range.getTo() == null ? MAX_DATE : range.getTo()), true));
        return FilterHelper.createAndFilter(fromFilter, toFilter);
    }

    private Query createWithinFilter(String property, DateRange range) throws PandoraException {
        Query fromFilter;
        Query toFilter;

        // For the unbounded range any stored pair qualifies. The query therefore only asks that
        // both child doc-value fields exist, rather than comparing against the extremes.
        if (range.equals(DateRange.forever())) {
            TypeConverter dateConverter = TypeConverter.get(Date.class);
            fromFilter = new FieldValueQuery(getQualifiedChildProperty(property,
                dateConverter.getIndexField(FROM)));
            toFilter = new FieldValueQuery(getQualifiedChildProperty(property,
                dateConverter.getIndexField(TO)));

        } else {
            // The stored range must lie inside the query range: stored from >= query from and
            // stored to <= query to. Open query ends become the extremes, which every stored value
            // passes.
            fromFilter = getFilter(Date.class, new PandoraFilter.GreaterThan(
                getQualifiedChildProperty(property, FROM), (range.getFrom() == null ? MIN_DATE : range.getFrom()), true));
            toFilter = getFilter(Date.class, new PandoraFilter.LessThan(
                getQualifiedChildProperty(property, TO), (range.getTo() == null ? MAX_DATE : range.getTo()), true));
        }
        return FilterHelper.createAndFilter(fromFilter, toFilter);
    }

    private Query createIntersectFilter(String property, DateRange range) throws PandoraException {
        Query fromFilter;
        Query toFilter;
        if (range.equals(DateRange.forever())) {
            TypeConverter dateConverter = TypeConverter.get(Date.class);
            fromFilter = new FieldValueQuery(getQualifiedChildProperty(property,
                dateConverter.getIndexField(FROM)));
            toFilter = new FieldValueQuery(getQualifiedChildProperty(property,
                dateConverter.getIndexField(TO)));
        } else {
            // Two ranges overlap when each starts no later than the other ends. Stored [10, 20]
            // against query [15, 30] passes, since 10 <= 30 and 20 >= 15.
            fromFilter = getFilter(Date.class, new PandoraFilter.LessThan(
                getQualifiedChildProperty(property, FROM), (range.getTo() == null ? MAX_DATE : range.getTo()), true));
            toFilter = getFilter(Date.class, new PandoraFilter.GreaterThan(
                getQualifiedChildProperty(property, TO), (range.getFrom() == null ? MIN_DATE : range.getFrom()), true));
        }
        return FilterHelper.createAndFilter(fromFilter, toFilter);
    }

    @Override
    protected Query createEmptyFilterImpl(String property) throws PandoraException {
        Query emptyFilterFrom = getFilter(Date.class, (PandoraFilter.Simple) new PandoraFilter.Empty(getQualifiedChildProperty(property, FROM)));
        Query emptyFilterTo   = getFilter(Date.class, (PandoraFilter.Simple) new PandoraFilter.Empty(getQualifiedChildProperty(property, TO)));
        // Empty only when neither child has a value.
        return FilterHelper.createAndFilter(emptyFilterFrom, emptyFilterTo);                        
    }
    
    @Override
    protected Query createNotEmptyFilterImpl(String property) throws PandoraException {
        Query emptyFilterFrom = getFilter(Date.class, (PandoraFilter.Simple) new PandoraFilter.NotEmpty(getQualifiedChildProperty(property, FROM)));
        Query emptyFilterTo   = getFilter(Date.class, (PandoraFilter.Simple) new PandoraFilter.NotEmpty(getQualifiedChildProperty(property, TO)));
        // Not empty when either child has a value; the OR mirrors the AND of the empty check.
        return FilterHelper.createOrQuery(emptyFilterFrom, emptyFilterTo);                        
    }
}
