/*
 * Shared base for numeric converters. Each write adds two fields under the same index name: the
 * subclass's typed number field, which is read back through numericValue and toType, and a
 * SortedNumericDocValuesField carrying toSortableLong for sorting. Sorting uses
 * SortedNumericSortField, with the subclass's min or max value standing in for documents that have
 * no value. Filter terms are built from the same sortable long unless a subclass overrides
 * createFilterTerm.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortedNumericSelector;
import org.apache.lucene.search.SortedNumericSortField;
import org.apache.lucene.util.BytesRef;
import org.apache.lucene.util.BytesRefBuilder;
import org.apache.lucene.util.NumericUtils;

public abstract class NumericTypeConverter<T> extends PrimitiveTypeConverter<T> {

    /**
     * Lucene sort type supplied by each subclass, for example INT or LONG, and used when building
     * sort fields.
     */
    private final SortField.Type _sortFieldType;

    public NumericTypeConverter(String type, Class<? extends T> classType, Class primitiveClassType, SortField.Type sortFieldType) {
        super(type, classType, primitiveClassType);
        _sortFieldType = sortFieldType;
    }

    @Override
    protected void writeImpl(T property, String property_name, Document to) throws PandoraException {
        final String fieldName = getIndexField(property_name);

        final IndexableField valueField = createNumberField(property, fieldName);
        to.add(valueField);

        // Doc values are what make the field sortable; a document written with several numbers
        // under one name gets several doc value entries.
        final IndexableField sortField = new org.apache.lucene.document.SortedNumericDocValuesField(fieldName, toSortableLong(property));
        to.add(sortField);
    }

    abstract IndexableField createNumberField(T property, String property_name);

    abstract long toSortableLong(T property);

    @Override
    protected T readImpl(IndexableField field) throws PandoraException {
        return toType(field.numericValue());
    }

    abstract T toType(Number fieldValue);

    @Override
    public SortField[] getSortFieldsImpl(String fieldName, boolean reverse, boolean emptyFirst) {
        final String fullName = getIndexField(fieldName);
        SortedNumericSortField sf;
        // Descending sorts use each document's largest value and ascending sorts its smallest, so
        // a document holding 3 and 9 sorts as 9 when descending and as 3 when ascending.
        if (reverse) {
            sf = new SortedNumericSortField(fullName, _sortFieldType, true, SortedNumericSelector.Type.MAX);
        } else {
            sf = new SortedNumericSortField(fullName, _sortFieldType, false, SortedNumericSelector.Type.MIN);
        }
        // Missing documents get the min value when exactly one of reverse and emptyFirst is set:
        // ascending with emptyFirst places min first, and descending without emptyFirst places it
        // last. Otherwise the max value puts them last when ascending or first when descending.
        if (reverse ^ emptyFirst) {
            sf.setMissingValue(getMinSortField());
        } else {
            sf.setMissingValue(getMaxSortField());
        }
        return new SortField[]{sf};
    }

    protected abstract T getMinSortField();

    protected abstract T getMaxSortField();

    protected static IndexableField createDocValueField(String field, long value) {
        return new SortedNumericDocValuesField(field, value);
    }

    /* FILTER */
    @Override
    protected Query createFilterImpl(PandoraFilter.Simple parameters) {
        final String field = getIndexField(parameters.getProperty());
        return FilterHelper.createSimpleQuery(field, getClassType(), parameters);
    }

    @Override
    protected boolean isFilterTermsSupported() {
        return true;
    }

    @Override
    protected BytesRef createFilterTerm(T value) {
        BytesRefBuilder builder = new BytesRefBuilder();
        // Uses long prefix coding at shift 0; a subclass that indexes ints overrides this so the
        // term matches its own field encoding.
        NumericUtils.longToPrefixCoded(toSortableLong(value), 0, builder);
        return builder.get();
    }

}
