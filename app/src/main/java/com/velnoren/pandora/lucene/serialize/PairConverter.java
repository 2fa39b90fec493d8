/*
 * Stores a Pair as two child properties named first and second under the parent field, and
 * rebuilds the Pair from them on read. Each child goes through writeChild, so its own converter
 * decides how it is indexed. Filtering, null filtering and sorting on the pair field itself throw
 * UnsupportedOperationException, and the messages name the two sub properties to use instead.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.types.Pair;

import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

@Deprecated
class PairConverter extends ComplexTypeConverter<Pair> {

    private static final String FIRST = "first";
    private static final String SECOND = "second";

    public PairConverter() {
        super("pair", Pair.class);
    }


    @Override
    protected void writeImpl(Pair pair, String _name, Document to) throws PandoraException {
        // First is written before second, and both getters' results go to writeChild without a
        // null check.
        writeChild(_name, FIRST, pair.getFirst(), to);
        writeChild(_name, SECOND, pair.getSecond(), to);
    }

    @Override
    protected Object readComplexImpl(List<IndexableField> from, String field) throws PandoraException {
        Map<String,Object> values = super.readChildrenAsMap(from, field);
        // A child missing from the document yields null in that slot of the Pair.
        return new Pair(values.get(FIRST),values.get(SECOND));
    }


    @Override
    protected Query createFilterImpl(PandoraFilter.Simple parameters) {
        throw new UnsupportedOperationException(String.format("A pair field cannot be filtered directly. Instead specify a sub property '%s' or '%s' to filter on.", FIRST, SECOND));
    }
    @Override
    protected Query createEmptyFilterImpl(String field) {
        throw new UnsupportedOperationException(String.format("A pair field does not support filtering on NULL values. Instead specify a sub property '%s' or '%s' to sort on.", FIRST, SECOND));
    }
    @Override
    protected Query createNotEmptyFilterImpl(String field) {
        throw new UnsupportedOperationException(String.format("A pair field does not support filtering on NULL values. Instead specify a sub property '%s' or '%s' to sort on.", FIRST, SECOND));
    }

    @Override
    protected SortField[] getSortFieldsImpl(String field, boolean reverse, boolean emptyFirst) {
        throw new UnsupportedOperationException(String.format("A pair field cannot be sorted directly. Instead specify a sub property '%s' or '%s' to sort on.", FIRST, SECOND));
    }

    /**
     * Qualifies the first child's name under field and returns the sort fields of the converter
     * that get resolves for type.
     */
    private SortField[] getRowSortField(String field, Class type, boolean reverse, boolean emptyFirst) {
        String rowField = getQualifiedChildProperty(field, FIRST);
        return get(type).getSortFields(rowField, reverse, emptyFirst);
    }

    /**
     * Qualifies the second child's name under field and returns the sort fields of the converter
     * that get resolves for type.
     */
    private SortField[] getColumnSortField(String field, Class type, boolean reverse, boolean emptyFirst) {
        String columnField = getQualifiedChildProperty(field, SECOND);
        return get(type).getSortFields(columnField, reverse, emptyFirst);
    }


}
