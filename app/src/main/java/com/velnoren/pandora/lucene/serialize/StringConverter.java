/*
 * Indexes each String property four ways under related names: a lower-cased, length-limited
 * StringField for exact matches, a matching sorted-set doc value for case-insensitive sorting, a
 * StoredField with the original text for reading back, and a tokenized field with term vectors
 * under a separate analyzed name for LIKE queries. LIKE filters go to the analyzed field, and
 * every other simple filter goes to the exact field after its value length is checked against the
 * exact-match limit from PandoraConstants. Filter terms are lower-cased to match the indexed form.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.pandora.lucene.PandoraConstants;

import java.lang.reflect.Array;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.FieldType;
import org.apache.lucene.document.StoredField;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexOptions;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;
import org.apache.lucene.util.BytesRef;

class StringConverter extends AbstractTypeConverter<String> {

    /**
     * Suffix appended after a pipe to the index field name to form the analyzed field name.
     */
    protected static final String ANALYZED_COLUMN = "*analyzed";
    /* Members */
    private FieldType _analyzedType;

    public StringConverter() {
        super("string", String.class);
    }

    /* API */
    @Override
    protected void writeImpl(String property, String _name, org.apache.lucene.document.Document to) {
        final String fieldName = getIndexField(_name);
        // Truncation happens before lower-casing, so a value longer than the limit is indexed and
        // sorted only by its first limit characters; exact filters with longer values are rejected
        // by checkLimit.
        final String stringValue = limit(property).toLowerCase();
        final StringField indexField = new StringField(fieldName, stringValue, Field.Store.NO);
        to.add(indexField);
        final IndexableField docValueField = SortHelper.createStringDocValueField(fieldName, stringValue);
        to.add(docValueField);
        // The stored copy keeps the original case and full length, and it is the one readImpl
        // returns.
        final StoredField storedField = new StoredField(fieldName, property);
        to.add(storedField);
        // For fulltext queries
        final Field fullTextField = new Field(getAnalyzedField(_name), property, getAnalyzedFieldType());
        to.add(fullTextField);
    }

    @Override
    protected String readImpl(IndexableField field) throws PandoraException {
        // Returns the stored text as written, since the exact-match field is added with Store.NO
        // and the analyzed field type is not stored.
        return field.stringValue();
    }

    private String getAnalyzedField(String propertyName) {
        StringBuilder sb = new StringBuilder(getIndexField(propertyName));
        // If getIndexField returns x, the analyzed name becomes x|*analyzed.
        sb.append("|").append(ANALYZED_COLUMN);
        return sb.toString();
    }

    private FieldType getAnalyzedFieldType() {
        if (_analyzedType == null) {
            _analyzedType = new FieldType();
            _analyzedType.setStored(false);
            _analyzedType.setIndexOptions(IndexOptions.DOCS_AND_FREQS_AND_POSITIONS_AND_OFFSETS);
            _analyzedType.setTokenized(true);
            _analyzedType.setStoreTermVectors(true);
            _analyzedType.setStoreTermVectorPositions(true);
            _analyzedType.setStoreTermVectorOffsets(true);
            // Freezing makes later setter calls throw, so the shared type cannot be altered after
            // it is first built.
            _analyzedType.freeze();
        }
        return _analyzedType;
    }

    @Override
    public SortField[] getSortFieldsImpl(String field, boolean reverse, boolean emptyFirst) {
        // Sort values are written lower-cased, so string sorting is case insensitive
        return new SortField[] {SortHelper.createStringSortField(getIndexField(field), reverse, emptyFirst)};
    }


    /* Filters */
    @Override
    protected Query createFilterImpl(PandoraFilter.Simple parameters) throws PandoraException {
        // Special treatment of LIKE
        if ((Object) parameters instanceof PandoraFilter.Like) {
            // LIKE filters target the tokenized field and skip checkLimit, so they also work on
            // values longer than the exact-match limit.
            final String field = getAnalyzedField(parameters.getProperty());
            final PandoraFilter.Like params = ((PandoraFilter.Like) (Object) parameters);
            return FilterHelper.createLikeQuery(field, params.getValue());
        } else {
            // Every other simple filter runs against the lower-cased, truncated exact field.
            final String field = getIndexField(parameters.getProperty());
            // Check limited support of ==
            checkLimit(parameters);
            return FilterHelper.createSimpleQuery(field, getClassType(), parameters);
        }
    }

    @Override
    protected boolean isFilterTermsSupported() {
        return true;
    }

    @Override
    protected BytesRef createFilterTerm(String value) {
        // Lower-casing matches the form written by writeImpl, so a term of ABC finds a value
        // indexed as abc.
        return new BytesRef(value.toLowerCase());
    }

    private void checkLimit(PandoraFilter.Simple parameters) throws PandoraException {
        // Starts as valid, so a null filter value passes without any length check.
        boolean isValid = true;
        final Object value = parameters.getValueAsObject();
        // Check limited support of == on strings due to StringField mechanism
        if (value != null) {
            // An array passes only if every element is within the limit; the loop stops at the
            // first element that is too long.
            if (value.getClass().isArray()) {
                for (int i = 0, limit = Array.getLength(value); i < limit; i++) {
                    Object nextValue = Array.get(value, i);
                    if (!meetsLimit(nextValue)) {
                        isValid = false;
                        break;
                    }
                }
            } else {
                isValid = meetsLimit(value);
            }
        }
        if (!isValid) {
            throw new PandoraException(String.format("Exact match queries on Strings are limited to %s characters. Shorten your parameters or use a LIKE query instead.", PandoraConstants.getExactMatchStringLimit()));
        }
    }

    private boolean meetsLimit(Object object) {
        // Measures the element's toString form, so non-String values count by their text length,
        // and a null array element raises NullPointerException here.
        return object.toString().length() <= PandoraConstants.getExactMatchStringLimit();
    }

    private String limit(String input) {
        // Limit strings
        if (input.length() > PandoraConstants.getExactMatchStringLimit()) {
            input = input.substring(0, PandoraConstants.getExactMatchStringLimit());
        }
        return input;
    }

}
