/*
 * Writes a Map as one child property per entry under the parent field and reads those children
 * back into a Map. Each value is serialized by its own converter through writeChild, so one map
 * may mix value types. Direct filtering, null filtering and sorting on the map field itself all
 * throw UnsupportedOperationException; queries must name a sub property.
 */
package com.velnoren.pandora.lucene.serialize;

import com.velnoren.pandora.PandoraException;
import com.velnoren.pandora.PandoraFilter;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.lucene.index.IndexableField;
import org.apache.lucene.search.Query;
import org.apache.lucene.search.SortField;

class MapConverter extends ComplexTypeConverter<Map> {

    public MapConverter() {
        super("map", Map.class);
    }

    @Override
    protected void writeImpl(Map map, String field, org.apache.lucene.document.Document to) throws PandoraException {
        // Loop over map entries and write the values
        Set<Map.Entry<String,Object>> entrySet = ((Map<String,Object>)map).entrySet();
        for (Map.Entry<String,Object> mapEntry : entrySet) {
            writeChild(field, mapEntry.getKey(), mapEntry.getValue(), to);
        }
    }

    @Override
    protected Map<String,Object> readComplexImpl(List<IndexableField> from, String field) throws PandoraException {
        // The child map is returned directly, so only children present in the document appear as
        // keys.
        return super.readChildrenAsMap(from, field);
    }

    @Override
    public boolean canReadChildSubset() {
        // Answers true, in line with readComplexImpl returning whatever children it finds without
        // expecting a fixed set of keys.
        return true;
    }


    @Override
    protected Query createFilterImpl(PandoraFilter.Simple parameters) {
        throw new UnsupportedOperationException("A map field cannot be filtered directly. Instead specify a sub property to filter on.");
    }
    @Override
    protected Query createEmptyFilterImpl(String field) {
        throw new UnsupportedOperationException("A map field does not support filtering on NULL values.");
    }
    @Override
    protected Query createNotEmptyFilterImpl(String field) {
        throw new UnsupportedOperationException("A map field does not support filtering on NULL values.");
    }

    @Override
    protected SortField[] getSortFieldsImpl(String field, boolean reverse, boolean emptyFirst) {
        throw new UnsupportedOperationException("A map field cannot be sorted directly. Instead specify a sub property to sort on.");
    }
}
