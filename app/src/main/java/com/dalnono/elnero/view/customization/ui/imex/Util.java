/*
 * Turns a map from view ID to viewlets into the SelectableView list that both export and import
 * start from.
 */
package com.dalnono.elnero.view.customization.ui.imex;

import com.dalnono.elnero.view.customization.api.Viewlet;

import java.util.ArrayList;
import java.util.Map;
import java.util.Set;

class Util {
    public static ArrayList<SelectableView> createSelectables(Map<String, Set<Viewlet>> viewletsPerView) {
        ArrayList<SelectableView> selectableViews = new ArrayList<>();
        for (Map.Entry<String, Set<Viewlet>> entry : viewletsPerView.entrySet()) {
            boolean noneSelected = true;
            String view = entry.getKey();
            Set<Viewlet> viewlets = entry.getValue();
            ArrayList<SelectableViewlet> selectableViewlets = new ArrayList<>();
            for (Viewlet viewlet : viewlets) {
                // A viewlet starts checked unless it is read-only, so read-only viewlets are left
                // out by default.
                SelectableViewlet selectableViewlet = new SelectableViewlet(viewlet, !viewlet.isReadOnly());
                noneSelected &= !selectableViewlet.isSelected();
                selectableViewlets.add(selectableViewlet);
            }
            // A view is checked when at least one of its viewlets is: one read-only plus one
            // editable viewlet gives a checked view, while an empty or all read-only set leaves it
            // unchecked.
            selectableViews.add(new SelectableView(selectableViewlets, view, !noneSelected));
        }
        return selectableViews;
    }
}
