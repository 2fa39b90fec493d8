/*
 * Opens a new MachineManagerTopComponent in a modal dialog titled Machine Manager. A single Close
 * button is both its only option and its default; notify blocks until the dialog closes.
 */
package com.dalnono.elnero.automation.view;

import com.dalnono.elnero.licensing.ui.action.TransformsAvailableAction;

import java.awt.event.ActionEvent;

import javax.swing.JButton;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

public final class OpenMachineManagerAction extends TransformsAvailableAction {

    @Override
    public String getName() {
        return Bundle.CTL_OpenMachineManagerAction();
    }
    
    @Override
    public void actionPerformed(ActionEvent e) {
        MachineManagerTopComponent control = new MachineManagerTopComponent();

        JButton closeButton = new JButton("Close");
        DialogDescriptor dd = new DialogDescriptor(control, "Machine Manager", true, new JButton[]{closeButton}, closeButton, 0, null, null);
        DialogDisplayer.getDefault().notify(dd);
    }
}
