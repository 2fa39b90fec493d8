/*
 * Lets a view control adapter provide its own find field, which ShowFindBarListViewAction focuses
 * and flashes instead of opening a separate find bar.
 */
package com.dalnono.elnero.ui.graph.find;

public interface ViewControlAdapterFocusFind {
    
    public void focusAndFlashFind();
    
}
