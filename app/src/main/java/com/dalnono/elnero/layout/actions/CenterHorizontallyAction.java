/*
 * Action that lays out only the current selection in LayoutMode.CENTER_HORIZONTALLY while keeping
 * the zoom, using the CenterHorizontally.png icon from the layout resources.
 */
package com.dalnono.elnero.layout.actions;

import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;

public class CenterHorizontallyAction extends AbstractLayoutAction {

    protected String iconResource() {
        return "com/dalnono/elnero/layout/resources/CenterHorizontally.png";
    }

    @Override
    protected LayoutMode getLayoutMode() {
        return LayoutMode.CENTER_HORIZONTALLY;
    }

    @Override
    protected boolean isLayoutAll() {
        return false;
    }

    @Override
    protected boolean isKeepZoom() {
        return true;
    }
}
