package com.dalnono.elnero.treelist.lazy.etable;

import javax.swing.table.TableCellRenderer;

import org.netbeans.swing.etable.ETable;

/**
 * Table column whose header can hide its text, leaving only its icon.
 */
public class ETableColumn extends org.netbeans.swing.etable.ETableColumn {
    private boolean _hideHeaderText;

    public ETableColumn(int modelIndex, ETable table) {
        super(modelIndex, table);
    }

    public void setHideHeaderText(boolean hideHeaderText) {
        _hideHeaderText = hideHeaderText;
    }

    /**
     * With hidden text the header is drawn by the column's renderer, or the table header's
     * default one, with an empty value.
     */
    @Override
    public TableCellRenderer getHeaderRenderer() {
        // Read on every call, so a header renderer set later with setHeaderRenderer is used on the
        // next paint.
        final TableCellRenderer renderer = super.getHeaderRenderer();
        if (!_hideHeaderText) {
            return renderer;
        }
        // The fallback is looked up on each paint. The real header value is replaced by an empty
        // string before it reaches the renderer.
        return (table, value, selected, focus, row, column) -> (renderer != null ? renderer : table.getTableHeader().getDefaultRenderer())
                .getTableCellRendererComponent(table, "", selected, focus, row, column);
    }
}
