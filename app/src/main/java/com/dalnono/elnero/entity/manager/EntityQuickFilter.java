/*
 * Filters table rows by a lower-cased search text: a string cell passes if it contains the text,
 * or if a registry row with that display name has a matching description or type name. Call
 * setText before accept, since matching reads the stored text.
 */
package com.dalnono.elnero.entity.manager;

import com.dalnono.elnero.entity.api.ElneroEntitySpec;
import com.dalnono.elnero.util.ui.outline.TextQuickFilter;

import java.util.List;

class EntityQuickFilter implements TextQuickFilter {
    private String _text;
    private final EntityRegistryTableModel _model;
    private final List<ElneroEntitySpec> _specs;

    public EntityQuickFilter(final EntityRegistryTableModel model) {
        _model = model;
        _specs = _model.getRows();
    }

    /**
     * Values that are not strings are always accepted. For example, with text "car", the cell
     * "Sports Car" passes directly.
     */
    @Override
    public boolean accept(Object value) {
        if (value instanceof String) {
            String displayNameColumnValue = ((String) value).toLowerCase();
            return displayNameColumnValue.contains(_text) || descriptionOrTypeContainsSearch(displayNameColumnValue);

        }
        return true;
    }

    /**
     * Scans the row list fetched at construction and checks only the rows whose display name
     * equals the cell, ignoring case; a null list matches nothing.
     */
    private boolean descriptionOrTypeContainsSearch(final String displayNameColumnValue) {
        if (_specs != null) {
            for (final ElneroEntitySpec spec : _specs) {
                final String specDisplayName = spec.getDisplayName();

                if (displayNameColumnValue.equalsIgnoreCase(specDisplayName)) {
                    final String description = spec.getDescription();
                    if (description != null && description.toLowerCase().contains(_text)) {
                        return true;
                    }
                    final String typeName = spec.getTypeName();
                    if (typeName != null && typeName.toLowerCase().contains(_text)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    public String getText() {
        return _text;
    }

    /**
     * Lower-cases once here so accept can use plain contains; a null argument throws.
     */
    public void setText(String text) {
        _text = text.toLowerCase();
    }
}
