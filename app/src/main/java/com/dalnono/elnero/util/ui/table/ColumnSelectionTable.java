package com.dalnono.elnero.util.ui.table;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;

/**
 * A table in which whole columns are selected, not rows or cells.
 */
public class ColumnSelectionTable extends JTable {

    public ColumnSelectionTable() {
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(false);
        // Column selection has its own model inside the column model. Multiple intervals allow
        // several columns to be selected even when they are not adjacent.
        getColumnModel().getSelectionModel().setSelectionMode(ListSelectionModel.MULTIPLE_INTERVAL_SELECTION);
    }
}
