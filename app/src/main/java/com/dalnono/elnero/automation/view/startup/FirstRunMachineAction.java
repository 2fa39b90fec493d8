/*
 * Opens the machine wizard on every action, with no setting check, unlike the empty-graph action.
 */
package com.dalnono.elnero.automation.view.startup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class FirstRunMachineAction implements ActionListener {
    
    @Override
    public void actionPerformed(ActionEvent e) {
        RunActions.showWizard();
    }
}
