package com.dalnono.elnero.treelist.parts;

import com.dalnono.elnero.graph.store.data.sort.SortField;

import java.util.List;

/**
 * Gives the store sort fields, most significant first, in which a treelist model lists its parts.
 */
public interface SortOrderProvider {
    /**
     * An empty list means the provider's own default order.
     */
    List<SortField> getSortFields();
}
