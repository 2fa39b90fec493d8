/*
 * Action that opens the property view window and brings it into focus, ignoring the component it
 * is invoked on.
 */
package com.dalnono.elnero.propertyview;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;

import org.openide.windows.TopComponent;

public final class PropertyViewWindowAction extends TopGraphAction {
    @Override
    protected void actionPerformed(TopComponent tc) {
        PropertyViewTopComponent instance = PropertyViewTopComponent.findInstance();
        // Opening comes first so the window is shown before it is made the active one.
        instance.open();
        instance.requestActive();
    }

    @Override
    public String getName() {
        return "Property View";
    }
}
