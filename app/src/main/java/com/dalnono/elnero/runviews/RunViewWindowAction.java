/*
 * Action that opens the run view window and makes it active; the top component passed in is
 * ignored, and the window comes from RunTopComponent.findInstance.
 */
package com.dalnono.elnero.runviews;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;

import org.openide.windows.TopComponent;

public final class RunViewWindowAction extends TopGraphAction {
    @Override
    protected void actionPerformed(TopComponent tc) {
        RunTopComponent instance = RunTopComponent.findInstance();
        instance.open();
        instance.requestActive();
    }

    @Override
    public String getName() {
        return "Run View";
    }
}
