/*
 * Menu or toolbar action that opens the dialog of the default TransformManager. The
 * transform-availability behaviour comes from the inherited action base.
 */
package com.dalnono.elnero.transform.manager;

import com.dalnono.elnero.licensing.ui.action.TransformsAvailableAction;
import com.dalnono.elnero.transform.manager.api.TransformManager;

import java.awt.event.ActionEvent;

public final class ShowTransformManagerAction extends TransformsAvailableAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        TransformManager.getDefault().open();
    }

    @Override
    public String getName() {
        return "Transform Manager";
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/transform/manager/resources/ManageTransforms.png";
    }
}
