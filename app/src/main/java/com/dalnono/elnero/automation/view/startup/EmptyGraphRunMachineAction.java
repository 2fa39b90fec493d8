/*
 * Opens the machine wizard on an empty-graph click, but only while RunActions reports that this
 * behaviour is switched on.
 */
package com.dalnono.elnero.automation.view.startup;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public class EmptyGraphRunMachineAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        if (RunActions.isShowOnEmptyGraphClick()) {
            RunActions.showWizard();
        }
    }
}
