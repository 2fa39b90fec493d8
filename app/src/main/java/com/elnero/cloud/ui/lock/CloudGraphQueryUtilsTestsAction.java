/*
 * Hidden, permanently disabled graph action that, if invoked anyway, forwards to the shared
 * SaveToCloudAction instance with a null event and reuses the save-to-cloud icon.
 */
package com.elnero.cloud.ui.lock;

import com.elnero.cloud.ui.save.SaveToCloudAction;
import com.dalnono.elnero.ui.graph.actions.TopGraphAction;

import org.openide.util.actions.SystemAction;
import org.openide.windows.TopComponent;

public class CloudGraphQueryUtilsTestsAction extends TopGraphAction {
    public CloudGraphQueryUtilsTestsAction() {
        // Sets the "visible" property to false; with isEnabled returning false, the action stays
        // inert.
        putValue("visible", false);
    }
    
    @Override
    public String getName() {
        return "Test Cloud Graph Queries";
    }

    @Override
    protected String iconResource() {
        return "com/elnero/cloud/ui/save/SaveToCloud.png";
    }
    
    @Override
    protected boolean isEnabled(TopComponent tc) {
        return false;
    }

    @Override
    protected void actionPerformed(TopComponent tc) {
        SaveToCloudAction saveAction = SystemAction.get(SaveToCloudAction.class);
        // The given TopComponent is ignored; everything is delegated to the save action.
        saveAction.actionPerformed(null);
    }
    
}
