package com.dalnono.elnero.graph.store.data.sort;

import java.util.List;

/**
 * How a list of parts is filtered and sorted: the filter text and the sort fields, most
 * significant first.
 */
public class PartSortAndFilterInfo {
    private final String _filterText;
    private final List<SortField> _fields;

    /**
     * The list is kept, not copied, so later changes to it change the sort order seen here.
     */
    public PartSortAndFilterInfo(String filterText, List<SortField> fields) {
        _filterText = filterText;
        _fields = fields;
    }

    public String getFilterText() {
        return _filterText;
    }

    public List<SortField> getFields() {
        return _fields;
    }
}
