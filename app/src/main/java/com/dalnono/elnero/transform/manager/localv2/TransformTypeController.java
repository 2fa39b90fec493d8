/*
 * A wizard step whose only work is creating a TransformTypeControl; its readSettings and
 * storeSettings leave the WizardDescriptor untouched.
 */
package com.dalnono.elnero.transform.manager.localv2;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

class TransformTypeController extends ValidatingController<TransformTypeControl> {

    @Override
    protected TransformTypeControl createComponent() {
        return new TransformTypeControl();
    }

    protected void readSettings(WizardDescriptor settings) {
    }

    protected void storeSettings(WizardDescriptor settings) {
    }
    
}
