package com.dalnono.elnero.util.ui.table;

/**
 * Row heights of a table whose rows can be expanded.
 */
public interface RowHeightProvider {

    int getCollapsedHeight(int row);

    int getExpandedHeight(int row);
}
