/*
 * Maps Integer and int properties onto Lucene numeric fields: a stored IntField for reading and
 * searching, plus the sortable long doc value that NumericTypeConverter adds on write. Its
 * missing-value bounds for sorting are the int range, and filter terms use int prefix coding in
 * place of the base class's long coding.
 */
package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.IntField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.BytesRefBuilder;
import org.apache.lucene.util.NumericUtils;

class IntConverter extends NumericTypeConverter<Integer> {

    /* Members */
    private static final Integer MIN_SORT_VALUE = Integer.MIN_VALUE;
    private static final Integer MAX_SORT_VALUE = Integer.MAX_VALUE;

    public IntConverter() {
        super("int", Integer.class, int.class, SortField.Type.INT);
    }

    @Override
    IndexableField createNumberField(Integer property, String fieldName) {
        return new IntField(fieldName, property, Field.Store.YES);
    }

    /**
     * Widening to long keeps the order of values, so the doc value sorts like the int itself; for
     * example, -5 stays -5.
     */
    @Override
    long toSortableLong(Integer property) {
        return property.intValue();
    }

    @Override
    protected Integer getMinSortField() {
        return MIN_SORT_VALUE;
    }

    @Override
    protected Integer getMaxSortField() {
        return MAX_SORT_VALUE;
    }

    @Override
    Integer toType(Number fieldValue) {
        return fieldValue.intValue();
    }


    @Override
    protected BytesRef createFilterTerm(Integer value) {
        BytesRefBuilder builder = new BytesRefBuilder();
        // Shift 0 encodes the full-precision value, giving the exact term of the indexed int
        // rather than a coarser prefix.
        NumericUtils.intToPrefixCoded(value, 0, builder);
        return builder.get();
    }

}
