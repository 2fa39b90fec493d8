package com.dalnono.elnero.ui.graph.transactions;

/**
 * What a graph transaction does to its entities and links.
 */
public enum GraphOperation {
    /**
     * A new constant counts as non-conflicting until it is added to canConflict.
     */
    Add,
    Update,
    Delete,
    AddProperties,
    DeleteProperties;

    /**
     * Whether two operations of this kind on the same part can clash: updates and property changes;
     * adds and deletes cannot.
     */
    public boolean canConflict() {
        return this == Update || this == AddProperties || this == DeleteProperties;
    }
}
