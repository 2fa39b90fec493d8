/*
 * Callback interface for reacting to changes in link label visibility.
 */
package com.dalnono.elnero.ui.graph.actions;

public interface ShowLabelsListener {
    void showLabelsChanged();
}
