package com.dalnono.elnero.util.ui.table;

import java.awt.Component;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Table cell renderer with some space left and right of the text. By default the cell's text is
 * also its tooltip, so cut-off values can be read.
 */
public class PaddedTableCellRenderer extends DefaultTableCellRenderer {

    private final boolean _showTooltip;

    public PaddedTableCellRenderer() {
        this(true);
    }

    public PaddedTableCellRenderer(boolean showTooltip) {
        _showTooltip = showTooltip;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        JLabel label = (JLabel) super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // The base call sets a fresh border on every call, so the 4-pixel padding on each side is
        // added once rather than stacked.
        label.setBorder(BorderFactory.createCompoundBorder(label.getBorder(), BorderFactory.createEmptyBorder(0, 4, 0, 4)));
        // Set to null when tooltips are off or the value is null, so a tooltip from the previous
        // cell does not stick.
        label.setToolTipText(_showTooltip && value != null ? value.toString() : null);
        return label;
    }
}
