/*
 * Tells whether an item's view selection is full, empty or partial.
 */
package com.dalnono.elnero.graph.selection;

public enum SelectionState {
    YES,
    NO,
    PARTIAL;
}
