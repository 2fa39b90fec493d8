package com.dalnono.elnero.graph.table.io.convert;

import java.util.List;

import dalrarel.A.A.D;

/**
 * Summary of converting a tabular graph.
 *
 */
public class TabularGraphConvertResult {
    /**
     * Counts only rows that produced at least one entity and were merged; rows whose entities were
     * all dropped by the limit are in neither count.
     */
    public int RowsSucceeded;
    public int RowsFailed;
    public List<String> Errors;
    public D Graph;
}
