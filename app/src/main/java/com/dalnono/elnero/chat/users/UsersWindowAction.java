/*
 * Action that finds the users window by its registered ID, opens it and activates it. The passed
 * component is ignored, and nothing happens if no window has that ID.
 */
package com.dalnono.elnero.chat.users;

import com.dalnono.elnero.ui.graph.actions.TopGraphAction;

import org.openide.windows.TopComponent;
import org.openide.windows.WindowManager;

public final class UsersWindowAction extends TopGraphAction {

    @Override
    protected void actionPerformed(TopComponent tc){
        final TopComponent component = WindowManager.getDefault().findTopComponent("UsersTopComponent");
        if(component != null){
            component.open();
            component.requestActive();
        }
    }

    @Override
    public String getName() {
        return "Collaboration Window";
    }
}
