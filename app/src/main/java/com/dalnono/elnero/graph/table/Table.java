/*
 * Holds a table as a list of string rows, each row a list of cells, and rows may differ in length.
 * Rows are added and read back in insertion order. mergeHeader folds the trailing cells of a later
 * row into the first row.
 */
package com.dalnono.elnero.graph.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class Table implements TableIO {

    private List<List<String>> data;

    public Table() {
        this(new ArrayList<>());
    }

    public Table(List<List<String>> data) {
        // The given list is kept, not copied, and addRow stores each row list itself, so later
        // changes made through either reference show up in the table.
        this.data = data;
    }

    @Override
    public void addRow(List<String> row) {
        data.add(row);
    }

    @Override
    public void mergeHeader(String name) {
        int rowIndex = 0;
        int colIndex = 0;
        boolean found = false;
        if (getRowCount() <= 0) {
            return;
        }     

        for (List<String> l : data) {
            colIndex = 0;
            if (l.contains(name)) {
                colIndex = l.indexOf(name);
                if (colIndex > 0) {
                    found = true;
                }
            }
            if (found) {
                break;
            }
            rowIndex++;
        }        

        if (found) {
            List<String> newRow = new ArrayList<>(data.get(rowIndex));
            // Example: with first row [a, b] and the name found at index 2 of ["", "", X, y],
            // cells [X, y] are inserted at index 2, giving [a, b, X, y], and that row is removed.
            // A match at index 0 does not count.
            data.get(0).addAll(colIndex, newRow.subList(colIndex, newRow.size()));
            data.remove(rowIndex);
        }
    }

    @Override
    public Iterator<List<String>> rowIterator() {
        return data.iterator();
    }

    @Override
    public int getRowCount() {
        return data.size();
    }
}
