package com.dalnono.elnero.graph.table;

import java.util.Iterator;
import java.util.List;

/**
 * Interface to a table of string rows.
 */
public interface TableIO {

    /**
     * Add Arrays.asList(StringArray) for array support.
     *
     * @param row a list of strings, one string per cell
     */
    void addRow(List<String> row);

    void mergeHeader(String name);

    default void addRows(List<List<String>> rows) {
        rows.forEach((row) -> {
            this.addRow(row);
        });
    }

    
    Iterator<List<String>> rowIterator();

    /**
     * Number of rows in the table.
     * @return number of rows
     */
    int getRowCount();
    
}
