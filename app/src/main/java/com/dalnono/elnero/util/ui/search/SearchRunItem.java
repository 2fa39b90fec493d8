package com.dalnono.elnero.util.ui.search;

/**
 * Marks the tree list item that runs a search; tree lists show no row for it.
 */
public interface SearchRunItem {
}
