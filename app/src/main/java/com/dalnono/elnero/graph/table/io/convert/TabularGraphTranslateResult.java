package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.ElneroEntity;
import com.dalnono.elnero.core.ElneroLink;
import com.dalnono.elnero.graph.table.TabularGraphEntity;
import com.dalnono.elnero.graph.table.TabularGraphLink;

import java.util.Map;

/**
 * Entities and links translated from one row, or the error that stopped the row.
 */
public class TabularGraphTranslateResult {
    /**
     * All three fields start null and are set apart from each other; a row that stopped may carry
     * only the error.
     */
    private Map<TabularGraphEntity, ElneroEntity> _entities;
    private Map<TabularGraphLink, ElneroLink> _links;
    private String _error;

    public Map<TabularGraphEntity, ElneroEntity> getEntities() {
        return _entities;
    }

    public void setEntities(Map<TabularGraphEntity, ElneroEntity> entities) {
        _entities = entities;
    }

    public Map<TabularGraphLink, ElneroLink> getLinks() {
        return _links;
    }

    public void setLinks(Map<TabularGraphLink, ElneroLink> links) {
        _links = links;
    }

    public String getError() {
        return _error;
    }

    public void setError(String error) {
        // Setting an error does not clear entities or links already set.
        _error = error;
    }
}
