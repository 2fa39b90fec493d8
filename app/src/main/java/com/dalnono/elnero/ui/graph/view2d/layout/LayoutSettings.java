/*
 * Immutable pair of a layout-all flag and a LayoutMode, used as the old and new values of layout
 * change events.
 */
package com.dalnono.elnero.ui.graph.view2d.layout;

public class LayoutSettings {
    private boolean _layoutAll;
    private LayoutMode _mode;

    public LayoutSettings(boolean layoutAll, LayoutMode mode) {
        _layoutAll = layoutAll;
        _mode = mode;
    }

    public boolean isLayoutAll() {
        return _layoutAll;
    }

    public LayoutMode getMode() {
        return _mode;
    }

    @Override
    public String toString() {
        return "LayoutSettings{" + "layoutAll=" + _layoutAll + ", mode=" + _mode + '}';
    }
}
