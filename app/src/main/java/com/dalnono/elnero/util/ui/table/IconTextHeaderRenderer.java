package com.dalnono.elnero.util.ui.table;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table header renderer that shows the icon and text of an {@link IconTextHeader} value (other
 * values as text), in the look of the table header.
 */
public class IconTextHeaderRenderer extends DefaultTableCellRenderer {

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        // Called with null so the base class sets no text of its own. The text and icon are set
        // below.
        super.getTableCellRendererComponent(table, null, isSelected, hasFocus, row, column);
        // Takes the header's colours and font instead of the table's, so the cell looks like a
        // header.
        if (table != null && table.getTableHeader() != null) {
            setForeground(table.getTableHeader().getForeground());
            setBackground(table.getTableHeader().getBackground());
            setFont(table.getTableHeader().getFont());
        }
        setBorder(UIManager.getBorder("TableHeader.cellBorder"));
        if (value instanceof IconTextHeader) {
            IconTextHeader header = (IconTextHeader) value;
            setIcon(header.icon);
            setText(header.text);
        } else {
            // The renderer is reused for every cell, so an icon left from an earlier header must
            // be cleared.
            setIcon(null);
            setText(value != null ? value.toString() : "");
        }
        return this;
    }
}
