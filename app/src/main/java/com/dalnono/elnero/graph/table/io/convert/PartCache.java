/*
 * Remembers entities already built from table rows, so rows that repeat the same column values
 * reuse one entity. Entries are grouped by entity spec name and keyed by the values in the
 * entity's mapped columns. addEntity fills the cache, and getEntityFromCache builds its key the
 * same way, then counts hits and misses for a fine-level log.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.graph.table.PropertyToColumnMap;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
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
     * The keys are value lists and depend on List equality, so two rows with equal values in the
     * mapped columns share one entity.
     */
    private final Map<String, Map<List<Object>, ElneroEntity>> _entities = new HashMap<>();
    private int _foundEntities = 0;
    private int _notFoundEntities = 0;

    ElneroEntity getEntityFromCache(TabularGraphEntity tableEntity, List<Object> rowValues) {
        List<Object> entityValues = getPartValues(tableEntity, rowValues);
        Map<List<Object>, ElneroEntity> entitiesForType = _entities.get(tableEntity.getEntitySpecName());
        ElneroEntity entity = null;
        if(entitiesForType != null) {
            entity = entitiesForType.get(entityValues);
        }
        
        // Statistics for caching
        if (entity != null) {
            _foundEntities++;
        } else {
            _notFoundEntities++;
        }
        LOG.log(Level.FINE, "Entities found: {0}, Not found: {1}", new Object[]{_foundEntities, _notFoundEntities});

        return entity;
    }

    /**
     * Replaces any entity already stored under the same spec name and values.
     */
    void addEntity(TabularGraphEntity tableEntity, List<Object> rowValues, ElneroEntity entity) {
        List<Object> entityValues = getPartValues(tableEntity, rowValues);
        String specName = tableEntity.getEntitySpecName();
        Map<List<Object>, ElneroEntity> entitiesForType = _entities.get(specName);
        if(entitiesForType == null) {
            entitiesForType = new HashMap<>();
            _entities.put(specName, entitiesForType);
        }
        
        entitiesForType.put(entityValues, entity);
    }
    
    private List<Object> getPartValues(PropertyToColumnMap map, List<Object> rowValues) {
        List<Object> partValues = new ArrayList<>();
        for(int column : map.getColumns()) {
            Object value = getValue(column, rowValues);
            partValues.add(value);
        }
        
        return partValues;
    }

    /**
     * Columns past the end of the row and values that StringUtilities treats as null strings both
     * become null, so a short row and a blank cell give the same key; for example, columns [0,3]
     * on a row of size 2 give [row[0], null].
     */
    private Object getValue(int column, List<Object> rowValues) {
        Object value = null;
        if(column < rowValues.size()) {
            value = rowValues.get(column);
        }
        
        if(StringUtilities.isNullString(value)) {
            value = null;
        }
        
        return value;
    }
}
