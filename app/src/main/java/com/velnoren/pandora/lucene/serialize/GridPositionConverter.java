/*
 * Stores a GridPosition as two child properties, row and column, under the parent field name, and
 * rebuilds it from those children on read. Writing and reading go through the ComplexTypeConverter
 * helpers writeChild and readChildrenAsMap, so each child is serialized by the converter that
 * matches its own value type. Filtering, null filtering and sorting on the parent field all throw
 * UnsupportedOperationException, and the messages point callers to the row or column sub property
 * instead.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;
import com.velnoren.types.GridPosition;

import java.util.List;
import java.util.Map;

import org.apache.lucene.document.Document;
import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

@Deprecated
class GridPositionConverter extends ComplexTypeConverter<GridPosition> {

    /**
     * Child key names shared by writeImpl and readComplexImpl; if the two disagree, the map
     * lookups on read return null for that child.
     */
    private static final String ROW = "row";
    private static final String COLUMN = "column";

    public GridPositionConverter() {
        super("gridposition", GridPosition.class);
    }


    @Override
    protected void writeImpl(GridPosition grid, String field, Document to) throws PandoraException {
        // Row is written before column, and each becomes its own qualified child property of field
        // in the same document.
        writeChild(field, ROW, grid.getRow(), to);
        writeChild(field, COLUMN, grid.getColumn(), to);
    }

    @Override
    protected Object readComplexImpl(List<IndexableField> from, String field) throws PandoraException {
        Map<String,Object> values = super.readChildrenAsMap(from, field);
        // A child absent from the document yields null from the map, and that null is passed to
        // the GridPosition constructor as is.
        return new GridPosition(values.get(ROW), values.get(COLUMN));
    }


    @Override
    protected Query createFilterImpl(PandoraFilter.Simple parameters) {
        throw new UnsupportedOperationException(String.format("A grid posisiton field cannot be filtered directly. Instead specify a sub property '%s' or '%s' to filter on.", ROW, COLUMN));
    }
    @Override
    protected Query createEmptyFilterImpl(String field) {
        throw new UnsupportedOperationException(String.format("A grid posisiton field does not support filtering on NULL values. Instead specify a sub property '%s' or '%s' to sort on.", ROW, COLUMN));
    }
    @Override
    protected Query createNotEmptyFilterImpl(String field) {
        throw new UnsupportedOperationException(String.format("A grid posisiton field does not support filtering on NULL values. Instead specify a sub property '%s' or '%s' to sort on.", ROW, COLUMN));
    }

    @Override
    protected SortField[] getSortFieldsImpl(String field, boolean reverse, boolean emptyFirst) {
        throw new UnsupportedOperationException(String.format("A grid posisiton field cannot be sorted directly. Instead specify a sub property '%s' or '%s' to sort on.", ROW, COLUMN));
    }

    /**
     * Builds the qualified row child name from field, then returns the sort fields that the
     * converter resolved by get for type produces on that name, with reverse and emptyFirst passed
     * through.
     */
    private SortField[] getRowSortField(String field, Class type, boolean reverse, boolean emptyFirst) {
        String rowField = getQualifiedChildProperty(field, ROW);
        return get(type).getSortFields(rowField, reverse, emptyFirst);
    }

    private SortField[] getColumnSortField(String field, Class type, boolean reverse, boolean emptyFirst) {
        String columnField = getQualifiedChildProperty(field, COLUMN);
        return get(type).getSortFields(columnField, reverse, emptyFirst);
    }







}
