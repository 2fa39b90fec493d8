/*
 * Caches entities already built from table rows, so that rows repeating the same key columns
 * resolve to one entity. The key is the type map's entity spec name plus the list of the row's
 * values in the map's columns. addEntity stores under that key, and getEntityFromCache derives the
 * key the same way to look it up, counting hits and misses for logging.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.table.io.api.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.io.api.TabularGraphEntity;
import com.dalnono.elnero.util.StringUtilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

public class PartCache {

    private static final Logger LOG = Logger.getLogger(PartCache.class.getName());
    /**
     * Outer key is the entity spec name; the inner List key compares element by element, so rows
     * with equal key cells reach the same entity.
     */
    private final Map<String, Map<List<Object>, ElneroEntity>> _entities;
    private int _foundEntities;
    private int _notFoundEntities;

    public PartCache() {
        _entities = new HashMap<>();
        _foundEntities = 0;
        _notFoundEntities = 0;
    }

    /**
     * Returns null on a miss, including when no entity of this spec name was ever added.
     */
    ElneroEntity getEntityFromCache(TabularGraphEntity typeMap, List<Object> row) {
        List<Object> partVal = getPartValues(typeMap, row);
        Map<List<Object>, ElneroEntity> entityMap = _entities.get(typeMap.getEntitySpecName());
        ElneroEntity entity = null;
        if (entityMap != null) {
            entity = entityMap.get(partVal);
        }
        if (entity != null) {
            _foundEntities++;
        } else {
            _notFoundEntities++;
        }
        // The counters are cumulative over the lifetime of this cache, not per call or per spec.
        LOG.log(Level.FINE, "Entities found: {0}, Not found: {1}", new Object[]{_foundEntities, _notFoundEntities});

        return entity;
    }

    void addEntity(TabularGraphEntity typeMap, List<Object> row, ElneroEntity entity) {
        List<Object> partVal = getPartValues(typeMap, row);
        String entitySpecName = typeMap.getEntitySpecName();

        Map<List<Object>, ElneroEntity> entityMap = _entities.get(entitySpecName);
        if (entityMap == null) {
            entityMap = new HashMap<>();
            _entities.put(entitySpecName, entityMap);
        }
        // A second add with the same spec name and key values replaces the earlier entity.
        entityMap.put(partVal, entity);
    }

    private List<Object> getPartValues(PropertyToColumnMap typeMap, List<Object> row) {
        List<Object> partVal = new ArrayList<>();
        int[] columns = typeMap.getColumns();
        for (int col : columns) {
            partVal.add(getValue(col, row));
        }
        return partVal;
    }

    /**
     * Columns past the end of the row and cells that StringUtilities treats as null strings both
     * become null; with columns {0, 2} and row ["a", "b"] the key is ["a", null].
     */
    private Object getValue(int col, List<Object> row) {
        Object value = null;
        if (col < row.size()) {
            value = row.get(col);
        }
        if (StringUtilities.isNullString(value)) {
            value = null;
        }
        return value;
    }

}
