/*
 * Static creation points: an empty table, a table backed by a given row list, or an existing table
 * wrapped so that adding and reading rows report to a progress handle.
 */
package com.dalnono.elnero.graph.table;

import java.util.List;

import org.netbeans.api.progress.ProgressHandle;

public class TableIOFactory {
    private TableIOFactory() {
    }

    public static TableIO createTable() {
        return new Table();
    }
    
    public static TableIO createTable(List<List<String>> data) {
        return new Table(data);
    }
    
    public static TableIO createTable(TableIO table, ProgressHandle progressHandle) {
        return new TableIOProgress(table, progressHandle);
    }
}
