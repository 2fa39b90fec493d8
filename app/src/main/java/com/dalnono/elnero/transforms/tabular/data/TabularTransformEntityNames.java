package com.dalnono.elnero.transforms.tabular.data;

import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.util.Args;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

/**
 * Represents entity names for a tabular transform set, keyed by the first column of each entity. A name may be
 * missing for an entity.
 *
 * @see TabularTransformSource#getEntityNames() 
 */
public class TabularTransformEntityNames {
    private final Map<Integer, String> entityNames;

    public TabularTransformEntityNames(Map<Integer, String> entityNames) {
        Args.notNull(entityNames, "entityNames");
        // The map is copied, so later changes to the caller's map are not seen here.
        this.entityNames = Collections.unmodifiableMap(new HashMap<>(entityNames));
    }

    public Set<Integer> getFirstColumns() {
        return entityNames.keySet();
    }

    public Optional<String> getName(int firstColumn) {
        return Optional.ofNullable(entityNames.get(firstColumn));
    }

    /**
     * Uses the entity's first column as the key; the entity must have at least one column.
     */
    public Optional<String> getName(TabularGraphEntity entity) {
        return getName(entity.getColumns()[0]);
    }

    /**
     * Returns the read-only map itself, so callers cannot modify it.
     */
    public Map<Integer, String> toMap() {
        return entityNames;
    }
}
