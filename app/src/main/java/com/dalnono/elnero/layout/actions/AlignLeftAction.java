/*
 * Action that lays out only the current selection in LayoutMode.ALIGN_LEFT while keeping the zoom,
 * using the AlignLeft.png icon from the layout resources.
 */
package com.dalnono.elnero.layout.actions;

import com.dalnono.elnero.ui.graph.view2d.layout.LayoutMode;

public class AlignLeftAction extends AbstractLayoutAction {

    protected String iconResource() {
        return "com/dalnono/elnero/layout/resources/AlignLeft.png";
    }

    @Override
    protected LayoutMode getLayoutMode() {
        return LayoutMode.ALIGN_LEFT;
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
