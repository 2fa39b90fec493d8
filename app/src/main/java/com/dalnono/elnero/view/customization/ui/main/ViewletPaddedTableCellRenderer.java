package com.dalnono.elnero.view.customization.ui.main;

import com.dalnono.elnero.util.ui.table.PaddedTableCellRenderer;

/**
 * Padded renderer of the binding table: a script shows on one line, its line breaks as spaces.
 */
public class ViewletPaddedTableCellRenderer extends PaddedTableCellRenderer {

    @Override
    protected void setValue(Object value) {
        // A run of line breaks, together with the whitespace around it, becomes one space. For
        // example "a = 1;\r\n  b" shows as "a = 1; b". Values that are not strings pass through
        // unchanged.
        super.setValue(value instanceof String ? ((String) value).replaceAll("\\s*[\\r\\n]+\\s*", " ") : value);
    }
}
