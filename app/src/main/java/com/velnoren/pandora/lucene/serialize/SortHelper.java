package com.velnoren.pandora.lucene.serialize;

import org.apache.lucene.document.Field;
import org.apache.lucene.document.SortedNumericDocValuesField;
import org.apache.lucene.document.SortedSetDocValuesField;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.SortField;
import org.apache.lucene.search.SortedNumericSelector;
import org.apache.lucene.search.SortedNumericSortField;
import org.apache.lucene.search.SortedSetSelector;
import org.apache.lucene.search.SortedSetSortField;
import org.apache.lucene.util.BytesRef;

/**
 * Helper methods for creating SortFields and DocValues
 */
class SortHelper {

    /**
     * Create a SortedNumericSortField which enables true sorting of multi-valued numeric fields. Values must also
     * be indexed as DocValues. See {@link #createLongDocValueField(String, long)}.
     */
    public static SortField createLongSortField(String field, boolean reverse, boolean emptyFirst) {
        final SortedNumericSortField sortField;
        if (reverse) {
            sortField = new SortedNumericSortField(field, SortField.Type.LONG, true, SortedNumericSelector.Type.MAX);
        } else {
            sortField = new SortedNumericSortField(field, SortField.Type.LONG, false, SortedNumericSelector.Type.MIN);
        }
        // XOR sets the missing value: with reverse false and emptyFirst true, MIN_VALUE puts empty
        // documents first; with both true, the reversal puts MIN_VALUE first.
        if (reverse ^ emptyFirst) {
            sortField.setMissingValue(Long.MIN_VALUE);
        } else {
            sortField.setMissingValue(Long.MAX_VALUE);
        }
        return sortField;
    }

    public static IndexableField createLongDocValueField(String field, long value) {
        return new SortedNumericDocValuesField(field, value);
    }

    /**
     * Create a SortedSetSortField which enables TRUE sorting of multi-valued string fields. Values must also be indexed
     * as DocValues. See {@link #createStringDocValueField(String, String)}.
     */
    public static SortField createStringSortField(String field, boolean reverse, boolean emptyFirst) {
        // Multi-valued documents sort by their smallest value ascending and by their largest
        // descending.
        SortedSetSortField sortField = new SortedSetSortField(field, reverse, reverse ? SortedSetSelector.Type.MAX : SortedSetSelector.Type.MIN);
        // Same XOR rule as the numeric sort, using STRING_FIRST and STRING_LAST.
        if (reverse ^ emptyFirst) {
            sortField.setMissingValue(SortField.STRING_FIRST);
        } else {
            sortField.setMissingValue(SortField.STRING_LAST);
        }
        return sortField;
    }

    public static Field createStringDocValueField(String field, String value) {
        return new SortedSetDocValuesField(field, new BytesRef(value));
    }

}
