/*
 * Groups the selectable viewlets of one view under its view ID, with a selection flag of its own
 * that the exporter and importer read to decide whether the view takes part at all.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import java.util.ArrayList;
import java.util.Collection;

public class SelectableView extends ArrayList<SelectableViewlet> {
    private final String _viewID;
    private boolean _selected;

    public SelectableView(Collection<SelectableViewlet> viewlets, String viewID, boolean selected) {
        super(viewlets);
        _viewID = viewID;
        _selected = selected;
    }

    public String getViewID() {
        return _viewID;
    }

    public boolean isSelected() {
        return _selected;
    }

    public void setSelected(boolean selected) {
        _selected = selected;
    }
}
