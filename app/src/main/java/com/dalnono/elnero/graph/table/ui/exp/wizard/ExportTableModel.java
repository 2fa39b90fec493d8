/*
 * Serves a read-only preview of a GraphTableBuilder's rows to a Swing table, building the table on
 * demand when a builder is set. Row and column counts are recomputed from the builder's table on
 * each call, capped at rowLimit rows when that is positive, and headers are named like spreadsheet
 * columns.
 */
package com.dalnono.elnero.graph.table.ui.exp.wizard;

import com.dalnono.elnero.graph.table.io.exp.GraphTableBuilder;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Stream;

import javax.swing.table.AbstractTableModel;

import org.openide.util.Exceptions;

public class ExportTableModel extends AbstractTableModel {

    GraphTableBuilder tableBuilder;
    /**
     * Zero or less means no cap; only a positive limit truncates the row stream.
     */
    int rowLimit = -1;

    private static final String[] columnNames = new String[26];

    static {
        for (char c = 'A', i = 0; i < columnNames.length; i++, c++) {
            columnNames[i] = Character.toString(c);
        }
    }

    public void setTableBuilder(GraphTableBuilder tableBuilder) {

        // A failed build is only logged, so the model carries on with whatever table the builder
        // then returns.
        if (!tableBuilder.isBuilt()) {   // build if necessary
            try {
                tableBuilder.build();
            } catch (Exception ex) {
                Exceptions.printStackTrace(ex);
            }
        }

        // Identity test: a different builder may produce another column layout, so the table
        // rebuilds its columns; the same builder only refreshes cell values.
        boolean columnsChanged = this.tableBuilder != tableBuilder;
        this.tableBuilder = tableBuilder;
        if (columnsChanged) {
            fireTableStructureChanged();
        } else {
            fireTableDataChanged();
        }

    }

    @Override
    public int getRowCount() {
        Stream<List<String>> dataStream = tableBuilder.getTable().stream();
        if (rowLimit > 0) {
            dataStream = dataStream.limit(rowLimit);
        }
        return (int) dataStream.count();

    }

    @Override
    public int getColumnCount() {
        Stream<List<String>> dataStream =
                tableBuilder.getTable().stream();
        if (rowLimit > 0) {
            dataStream = dataStream.limit(rowLimit);
        }

        // Rows may differ in length, so the width is that of the longest counted row; an empty
        // table gives 0 columns.
        int columnns =
                dataStream.max(Comparator.comparing(List::size)).orElse(Collections.emptyList()).size();
        return columnns;
    }

    @Override
    public String getColumnName(int columnIndex) {
        // spreadsheet-style names: A..Z, AA..AZ, BA..
        String name = columnNames[columnIndex % columnNames.length];
        // Example index 27: 27 % 26 = 1 gives "B"; (27 - 1) / 26 - 1 = 0 gives the prefix "A", and
        // the next step reaches -1, so the result is "AB". The minus one makes the leading letter
        // start at A.
        columnIndex -= columnIndex % columnNames.length;
        columnIndex /= columnNames.length;

        columnIndex -= 1;

        for (; columnIndex >= 0; columnIndex -= columnIndex % columnNames.length,
                columnIndex /= columnNames.length,
                columnIndex -= 1) {
            name = columnNames[columnIndex % columnNames.length] + name;
        }

        return name;
    }

    @Override
    public boolean isCellEditable(int rowIndex, int columnIndex) {
        return false;
    }

    @Override
    public Object getValueAt(int rowIndex, int columnIndex) {
        List row = tableBuilder.getTable().get(rowIndex);
        // Rows shorter than the column count give null for the missing cells.
        if (columnIndex >= row.size()) {
            return null;
        }
        return row.get(columnIndex);
    }

    @Override
    public void setValueAt(Object aValue, int rowIndex, int columnIndex) {
        throw new UnsupportedOperationException(
                "Not supported yet.");
    }

    /**
     * @return the row limit
     */
    public int getRowLimit() {
        return rowLimit;
    }

    /**
     * @param rowLimit the row limit to set
     */
    public void setRowLimit(int rowLimit) {
        this.rowLimit = rowLimit;
    }
}
