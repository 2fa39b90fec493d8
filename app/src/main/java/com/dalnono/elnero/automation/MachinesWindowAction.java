/*
 * Opens and focuses the window that the window manager knows by the id "RuntimeViewTopComponent",
 * under the action name "Machines Window"; if that id is not found, nothing happens.
 */
package com.dalnono.elnero.automation;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class MachinesWindowAction extends TopGraphAction {

    @Override
    protected void actionPerformed(TopComponent tc) {
        TopComponent runTC = WindowManager.getDefault().findTopComponent("RuntimeViewTopComponent");
        if(runTC != null){
            runTC.open();
            runTC.requestActive();
        }
    }

    @Override
    public String getName() {
        return "Machines Window";
    }
}
