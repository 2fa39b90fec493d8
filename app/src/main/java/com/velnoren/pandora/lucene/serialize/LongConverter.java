/*
 * Handles Long and long properties as a stored LongField plus a sortable doc value, with the long
 * range supplying the missing-value bounds for sorting. Filter terms come from
 * NumericTypeConverter's long prefix coding, which already fits this type.
 */
package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.LongField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.SortField;

class LongConverter extends NumericTypeConverter<Long> {

    /* Members */
    private static final Long MIN_SORT_VALUE = Long.MIN_VALUE;
    private static final Long MAX_SORT_VALUE = Long.MAX_VALUE;

    public LongConverter() {
        super("long", Long.class, long.class, SortField.Type.LONG);
    }

    @Override
    Long toType(Number numericFieldValue) {
        return numericFieldValue.longValue();
    }

    @Override
    IndexableField createNumberField(Long property, String fieldName) {
        return new LongField(fieldName, property, Field.Store.YES);
    }

    @Override
    long toSortableLong(Long property) {
        // The value is already a long, so it is unboxed unchanged for the doc value.
        return property;
    }

    @Override
    protected Long getMinSortField() {
        return MIN_SORT_VALUE;
    }

    @Override
    protected Long getMaxSortField() {
        return MAX_SORT_VALUE;
    }

}
