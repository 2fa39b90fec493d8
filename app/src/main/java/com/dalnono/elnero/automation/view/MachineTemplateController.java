/*
 * Wizard step controller that copies the "template" wizard property into a MachineTemplateControl
 * in readSettings and writes the control's value back under the same key in storeSettings.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.util.ui.dialog.ValidatingController;

import org.openide.WizardDescriptor;

class MachineTemplateController extends ValidatingController<MachineTemplateControl> {
    @Override
    protected MachineTemplateControl createComponent() {
        return new MachineTemplateControl();
    }

    @Override
    protected void readSettings(WizardDescriptor settings) {
        String template = (String)settings.getProperty("template");
        component().setTemplate(template);
    }

    @Override
    protected void storeSettings(WizardDescriptor data) {
        data.putProperty("template", component().getTemplate());
    }
}
