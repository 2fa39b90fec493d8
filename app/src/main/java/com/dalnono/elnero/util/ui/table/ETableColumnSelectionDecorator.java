package com.dalnono.elnero.util.ui.table;

import java.util.Arrays;
import java.util.Enumeration;

import javax.swing.table.TableColumn;

import org.netbeans.swing.etable.ETable;
import org.netbeans.swing.etable.ETableColumn;
import org.netbeans.swing.etable.ETableColumnModel;

/**
 * Allows the user to select visible table columns. This class allows the user
 * to specify which columns are allowed to be made visible or hidden.
 */
public class ETableColumnSelectionDecorator {

    /**
     * Display all the table columns but give the user right to change their
     * visibility.
     *
     * @param table Table to manage
     * @param columnIds Column identifies to be displayes
     */
    public void makeSelectable(ETable table, String[] columnIds) {
        // Every column starts visible; same as passing an all-true visibility array.
        boolean[] visible = new boolean[columnIds.length];
        Arrays.fill(visible, true);
        this.makeSelectable(table, columnIds, visible);
    }

    /**
     * Display all the table columns but give the user right to change their
     * visibility.
     *
     * @param table Table to manage
     * @param columnIds Column identifies to be displayes
     * @param displayNames Column names displayed in column selector menu
     */
    public void makeSelectable(ETable table, String[] columnIds, String[] displayNames) {
        boolean[] visible = new boolean[columnIds.length];
        Arrays.fill(visible, true);
        makeSelectable(table, columnIds, visible, displayNames);
    }

    /**
     * Select columns that are allowed to be made invisible.
     *
     * @param table Table to manage
     * @param columnIds Column identifies to be displayes
     * @param visible Contains information about visibility of columns
     */
    public void makeSelectable(ETable table, String[] columnIds, boolean[] visible) {
        // Ids double as display names in the column selector menu.
        makeSelectable(table, columnIds, visible, columnIds);
    }

    /**
     * Select columns that are allowed to be made invisible.
     *
     * @param table Table to manage
     * @param columnIds Column identifies to be displayes
     * @param visible Contains information about visibility of columns
     * @param displayNames Column names displayed in column selector menu
     */
    public void makeSelectable(ETable table, String[] columnIds, boolean[] visible, String[] displayNames) {
        // The table's column model must be an ETableColumnModel or this cast throws
        // ClassCastException.
        ETableColumnModel columnModel = (ETableColumnModel) table.getColumnModel();
        // All three arrays must have one entry per column; a null display name falls back to the
        // column id and is written back into the caller's array.
        if (columnIds.length != visible.length || columnIds.length != displayNames.length) {
            throw new IllegalArgumentException("Column indices, visibility and display name arrays must be of equal length.");
        } else {
            for (int i = 0; i < columnIds.length; i++) {
                if (displayNames[i] == null) {
                    displayNames[i] = columnIds[i];
                }
            }
        }
        // Captures every column's header text in current model order, hidden ones included, so the
        // selector can later rebuild the full visible list.
        String[] allColumns = new String[columnModel.getColumnCount()];
        int i = 0;
        Enumeration<TableColumn> columns = table.getColumnModel().getColumns();
        while (columns.hasMoreElements()) {
            TableColumn column = columns.nextElement();
            String columnName = (column.getHeaderValue()).toString();
            allColumns[i++] = columnName;
        }

        for (int j = 0; j < columnIds.length; j++) {
            // Each id must resolve through getColumnIndex; the array entry is then overwritten
            // with the column's identifier string, so the caller's array is modified.
            ETableColumn column = (ETableColumn) columnModel.getColumn(columnModel.getColumnIndex(columnIds[j]));
            columnIds[j] = column.getIdentifier().toString();
            // Hiding keeps the column in the model, so it stays listed in allColumns and can be
            // shown again from the selector.
            columnModel.setColumnHidden(column, !visible[j]);
        }

        table.setColumnSelector(new EditableTableColumnSelector(table, allColumns, columnIds, displayNames));
    }
}
