/*
 * Indexes a Date as its epoch-millisecond long. A stored numeric LongField serves reads and range
 * queries, and a long doc-value under the same name serves sorting. Filters on Date properties are
 * rewritten as the same filter over longs. Within or Intersects on a DateRange become an inclusive
 * Between on the range's ends. createFilterTerm yields the exact-value term bytes for the same
 * long.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.types.DateRange;

import java.util.Date;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.BytesRefBuilder;
import org.apache.lucene.util.NumericUtils;

class DateConverter extends AbstractTypeConverter<Date> {	
    public DateConverter() {
        super("date", Date.class);
    }

    @Override
    protected void writeImpl(Date value, String field, Document to) {
        String fieldName = getIndexField(field);
        
        // Field.Store.YES keeps the long so readImpl can rebuild the Date from numericValue.
        LongField dateField = new LongField(fieldName, value.getTime(), Field.Store.YES);
        to.add(dateField);
        to.add(SortHelper.createLongDocValueField(fieldName, value.getTime()));
    }

    @Override
    protected Date readImpl(IndexableField field) throws PandoraException {
        // Millisecond precision round-trips: a Date written as 1000 ms reads back as new
        // Date(1000).
        return new Date(field.numericValue().longValue());
    }

    @Override
    public SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
        return new SortField[] { SortHelper.createLongSortField(getIndexField(property), reverse, emptyFirst) };
    }

    @Override
    protected Query createFilterImpl(PandoraFilter.Simple parameters) {
        PandoraFilter<Long> filter = null;
        // Each branch converts the Date arguments to longs through get, keeping the property name
        // and the including flag. An unmatched filter kind leaves filter null.
        if (Date.class.isAssignableFrom(parameters.getType())) {
            if (parameters instanceof PandoraFilter.Contains) {
                PandoraFilter.Contains<Date> params = (PandoraFilter.Contains)parameters;
                filter = new PandoraFilter.Contains(params.getProperty(), get(params.getValue()));
            } else if (parameters instanceof PandoraFilter.Between) {
                PandoraFilter.Between<Date> params = (PandoraFilter.Between)parameters;
                filter = new PandoraFilter.Between(params.getProperty(),
                    get(params.getFrom()), get(params.getTo()), params.isIncluding());
            } else if (parameters instanceof PandoraFilter.GreaterThan) {
                PandoraFilter.GreaterThan<Date> params = (PandoraFilter.GreaterThan)parameters;
                filter = new PandoraFilter.GreaterThan(params.getProperty(),
                    get(params.getValue()), params.isIncluding());
            } else if (parameters instanceof PandoraFilter.LessThan) {
                PandoraFilter.LessThan<Date> params = (PandoraFilter.LessThan)parameters;
                filter = new PandoraFilter.LessThan(params.getProperty(),
                    get(params.getValue()), params.isIncluding());
            }
        } else if (DateRange.class.isAssignableFrom(parameters.getType())) {
            // Both kinds become the same inclusive Between. A DateRange from 1000 to 2000 ms
            // matches stored values 1000 through 2000, whichever kind is asked.
            if ((parameters instanceof PandoraFilter.Within) || (parameters instanceof PandoraFilter.Intersects)) {
                PandoraFilter.Simple<DateRange> params = parameters;
                filter = new PandoraFilter.Between(params.getProperty(), 
                    get(params.getValue().getFrom()), get(params.getValue().getTo()), true);
            }
        }

        if (filter != null) {
            String field = getIndexField(parameters.getProperty());
            return FilterHelper.createSimpleQuery(field, filter);
        }        
        // Null signals that this converter builds no query for the given filter.
        return null;
    }
    
    /** Gets the date as the stored long. */
    private long get(Date d) {
        return d.getTime();
    }
    
    /** Gets the dates as stored longs. */
    private Long[] get(Date[] d) {
        Long[] longs = new Long[d.length];
        for (int i = 0; i < d.length; i++) {
            longs[i] = get(d[i]);
        }
        return longs;
    }

    @Override
    protected boolean isFilterTermsSupported() {
        return true;
    }
 
    @Override
    protected BytesRef createFilterTerm(Date value) {
        BytesRefBuilder builder = new BytesRefBuilder();
        // Shift 0 encodes the full-precision value, the form an exact long takes among the
        // prefix-coded terms.
        NumericUtils.longToPrefixCodedBytes(value.getTime(), 0, builder);
        return builder.get();        
    }
}
