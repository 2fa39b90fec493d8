package com.dalnono.elnero.ui.graph.data;

/**
 * Something that can be saved under a new name or location chosen by the user.
 */
public interface SaveAsCapable {

    /**
     * Takes no target; the implementation gets the new name or location itself.
     */
    void saveAs();
}
