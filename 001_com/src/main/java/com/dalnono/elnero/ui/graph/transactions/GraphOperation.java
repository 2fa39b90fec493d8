package com.dalnono.elnero.ui.graph.transactions;

/**
 * What a graph transaction does to its entities and links.
 */
public enum GraphOperation {
    Add,
    Update,
    Delete,
    AddProperties,
    DeleteProperties
}
