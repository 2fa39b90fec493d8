/*
 * Supplies default behaviour for ViewControlAdapter, so subclasses override only the hooks they
 * need. Every lifecycle callback does nothing, the view callback is simply held in a field,
 * full-screen is allowed, the lookup is empty and no custom properties are offered.
 */
package com.dalnono.elnero.ui.graph;

import java.awt.FlowLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

import org.openide.util.Lookup;

abstract public class AbstractViewControlAdapter implements ViewControlAdapter {
    private ViewCallback _cb;

    @Override
    public void onGraphLoaded() {
    }

    @Override
    public ViewCallback getViewCallback() {
        return _cb;
    }

    @Override
    public void setViewCallback(ViewCallback callback) {
        _cb = callback;
    }

    @Override
    public void prepareToShow() {
    }

    @Override
    public void componentOpened() {
    }

    @Override
    public void componentClosed() {
    }

    @Override
    public void componentShowing() {
    }

    @Override
    public void componentHidden() {
    }

    @Override
    public void componentActivated() {
    }

    @Override
    public void componentDeactivated() {
    }

    @Override
    public boolean isFullScreenCapable() {
        return true;
    }

    @Override
    public JComponent getToolbar() {
        // A new right-aligned empty panel is built on every call, so no two callers share one
        // toolbar instance.
        return new JPanel(new FlowLayout(FlowLayout.RIGHT));
    }

    @Override
    public Lookup getLookup() {
        return Lookup.EMPTY;
    }

    @Override
    public CustomProperties getCustomProperties() {
        // Null, not an empty object, is what stands for no custom properties here.
        return null;
    }

}
