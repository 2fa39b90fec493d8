/*
 * An action event that also carries the table's selected row indices from the moment a table
 * button fired; the array is stored as given.
 */
package com.dalnono.elnero.util.ui.table;

import java.awt.event.ActionEvent;

public class TableButtonEvent extends ActionEvent {
    private int[] _selectedRows;
    
    public TableButtonEvent(Object source, int id, String command, int[] selectedRows) {
        super(source, id, command);
        _selectedRows = selectedRows;
    }

    public int[] getSelectedRows() {
        return _selectedRows;
    }
    
}
