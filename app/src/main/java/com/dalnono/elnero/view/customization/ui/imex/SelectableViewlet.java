/*
 * Pairs one Viewlet with a mutable selection flag; ViewletNode writes the flag when the user
 * checks the node, and export and import act only on viewlets whose flag is set.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.view.customization.api.Viewlet;

public class SelectableViewlet {
    private final Viewlet _viewlet;
    private boolean _selected;

    public SelectableViewlet(Viewlet viewlet, boolean isSelected) {
        _viewlet = viewlet;
        _selected = isSelected;
    }

    public Viewlet getViewlet() {
        return _viewlet;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean isSelected) {
        _selected = isSelected;
    }
}
