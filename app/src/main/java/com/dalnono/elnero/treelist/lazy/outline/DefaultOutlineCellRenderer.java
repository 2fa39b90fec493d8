package com.dalnono.elnero.treelist.lazy.outline;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JTable;
import javax.swing.UIManager;

/**
 * Outline cell renderer that also marks one hovered row and, while a flash is running, one
 * flashing row. Rows are view rows; -1 marks none.
 */
public class DefaultOutlineCellRenderer extends org.netbeans.swing.outline.DefaultOutlineCellRenderer {
    private int _hoveredRow = -1;
    private int _flashingRow = -1;
    private boolean _flashTimerRunning = false;
    private boolean _showFlashColour = false;

    public void setHoveredRow(int row) {
        _hoveredRow = row;
    }

    public int getHoveredRow() {
        return _hoveredRow;
    }

    public void setFlashingRow(int row) {
        _flashingRow = row;
    }

    public void setFlashTimerRunning(boolean running) {
        _flashTimerRunning = running;
        // Stopping the timer also forgets the row and the colour flag. After a restart nothing
        // flashes until setFlashingRow and setShowFlashColour are called again.
        if (!running) {
            _flashingRow = -1;
            _showFlashColour = false;
        }
    }

    public void setShowFlashColour(boolean show) {
        _showFlashColour = show;
    }

    @Override
    public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
        Component c = super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
        // Flash takes precedence over hover. A flash needs both the running timer and the colour
        // flag, so toggling setShowFlashColour makes the row blink. Hover is skipped on selected
        // rows so the selection colour stays.
        if (_flashTimerRunning && _showFlashColour && row == _flashingRow) {
            c.setBackground(getFlashColour(table));
        } else if (!isSelected && row == _hoveredRow) {
            c.setBackground(getHoverColour(table));
        }
        return c;
    }

    private Color getFlashColour(JTable table) {
        // The look-and-feel default comes first, so the flash keeps the theme's selection colour
        // even if the table's own was changed. The table's colour is the fallback.
        Color colour = UIManager.getLookAndFeelDefaults().getColor("Table.selectionBackground");
        return colour != null ? colour : table.getSelectionBackground();
    }

    private Color getHoverColour(JTable table) {
        Color bg = table.getBackground();
        // A null background gives null, leaving the background the superclass set.
        return bg != null ? bg.brighter() : null;
    }
}
