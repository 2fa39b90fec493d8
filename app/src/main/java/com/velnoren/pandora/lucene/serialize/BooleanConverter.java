/*
 * Indexes a boolean property as a one-character string, "t" or "f", both as an indexed stored term
 * and as a sorted doc-value under the same index field name. That one field then serves reads,
 * sorting and exact-match filters. Reading also accepts the older "true" spelling. A filter is
 * built only for Contains on a Boolean property.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.document.StringField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

class BooleanConverter extends PrimitiveTypeConverter<Boolean> {
    /** Stored value of TRUE. */
    protected static final String TRUE = "t";

    /** Stored value of FALSE. */
    protected static final String FALSE = "f";

    /** @deprecated true stored string, no longer written but still accepted when reading. */
    private static final String DEPRECATED_TRUE = "true";
    
    /** @deprecated false stored string, no longer written. */
    private static final String DEPRECATED_FALSE = "false";

    public BooleanConverter() {
        super("bool", Boolean.class, boolean.class);
    }

    @Override
    protected void writeImpl(Boolean value, String field, Document to) {
        String fieldName = getIndexField(field);
        // Unboxes value, so a null value here throws NullPointerException.
        String storedValue = value ? TRUE : FALSE;

                to.add(new StringField(fieldName, storedValue, Field.Store.YES));
        // The doc-value copy carries the same string, so an ascending sort on this field puts "f"
        // before "t".
        to.add(SortHelper.createStringDocValueField(fieldName, storedValue));
    }

    @Override
    protected Boolean readImpl(IndexableField field) throws PandoraException {
        // Any stored string other than "t" or "true" reads as false, including "f" and "false".
        return field.stringValue().equals(TRUE) || field.stringValue().equals(DEPRECATED_TRUE);
    }

    @Override
    public SortField[] getSortFieldsImpl(String property, boolean reverse, boolean emptyFirst) {
        return new SortField[] { SortHelper.createStringSortField(getIndexField(property), reverse, emptyFirst) };
    }

    @Override
    protected Query createFilterImpl(PandoraFilter.Simple parameters) {
        // Other filter kinds, and filters whose type is not Boolean, fall through to null.
        if (Boolean.class.isAssignableFrom(parameters.getType())) {
            if (parameters instanceof PandoraFilter.Contains) {
                PandoraFilter.Contains<Boolean> params = (PandoraFilter.Contains)parameters;
                // The Boolean is rewritten to its stored string and wrapped as a one-element
                // string Contains, so Contains(true) becomes a term match on "t".
                PandoraFilter<String> filter = new PandoraFilter.Contains(params.getProperty(), new String[] { get(params.getValue()) });

                String field = getIndexField(parameters.getProperty());
                return FilterHelper.createSimpleQuery(field, filter);
            }
        }
        return null;
    }
    
    /** Gets the boolean as the stored string. */
    private String get(Boolean b) {
        return (b ? TRUE : FALSE);
    }
    
    /** Gets the booleans as stored strings. */
    private String[] get(Boolean[] b) {
        String[] strings = new String[b.length];
        for (int i = 0; i < b.length; i++) {
            strings[i] = get(b[i]);
        }
        return strings;
    }
}
