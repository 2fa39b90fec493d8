/*
 * Wraps a single TabularGraphConvertResult, given at construction and returned as is by its
 * getter.
 */
package com.dalnono.elnero.graph.table.io.convert;

public class TabularGraphImportResult {
    private final TabularGraphConvertResult convertResult;

    public TabularGraphImportResult(TabularGraphConvertResult convertResult) {
        this.convertResult = convertResult;
    }

    public TabularGraphConvertResult getConvertResult() {
        return convertResult;
    }
}
