package com.velnoren.types;

/**
 * A row and column position in a grid.
 */
public class GridPosition {
    /**
     * Row and column may be any value; with no equals, positions compare by identity.
     */
    private final Object _row;
    private final Object _column;

    public GridPosition(Object row, Object column) {
        _row = row;
        _column = column;
    }

    public Object getRow() {
        return _row;
    }

    public Object getColumn() {
        return _column;
    }
}
