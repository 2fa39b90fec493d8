package com.dalnono.elnero.welcome.update;

import com.dalnono.elnero.welcome.update.wizard.UpdateWizard;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Checks the update centres and offers what they list, in the update wizard.
 */
public final class UpdateNowAction implements ActionListener
{
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // A new wizard is created on every action, so no state carries over between checks.
        UpdateUtils.runWizard(UpdateWizard.create());
    }
}
