/*
 * Holds the graph ID, saved name, row counts and error messages of one conversion in plain fields
 * that the builder fills in and callers read afterwards. Only the error list is synchronized.
 */
package com.dalnono.elnero.graph.table.io.convert;

import com.dalnono.elnero.core.GraphID;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Outcome of one conversion. The errors list is returned live, so callers add to it directly,
 * including from parallel translation threads.
 */
public class TabularGraphConvertResult {

    private GraphID _graphID;
    /**
     * The builder sets this in a finally block, so it counts the rows that yielded entities even
     * when the build throws.
     */
    private int _rowsSucceeded;
    private int _rowsFailed;
    private String _savedName;
    private final List<String> _errors = Collections.synchronizedList(new ArrayList<>());
    
    public GraphID getGraphID() {
        return _graphID;
    }

    public void setGraphID(GraphID graphID) {
        this._graphID = graphID;
    }

    public int getRowsSucceeded() {
        return _rowsSucceeded;
    }

    public void setRowsSucceeded(int rowsSucceeded) {
        this._rowsSucceeded = rowsSucceeded;
    }

    public int getRowsFailed() {
        return _rowsFailed;
    }

    public void setRowsFailed(int rowsFailed) {
        this._rowsFailed = rowsFailed;
    }

    public String getSavedName() {
        return _savedName;
    }

    public void setSavedName(String savedName) {
        _savedName = savedName;
    }

    /**
     * Callers that iterate this list must lock on it, since a synchronized list only guards single
     * calls.
     */
    public List<String> getErrors() {
        return _errors;
    }
}
