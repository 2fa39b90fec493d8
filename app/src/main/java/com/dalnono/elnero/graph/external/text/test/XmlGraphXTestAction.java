/*
 * Opens a dialog that hosts an XmlGraphXPanel whenever the action fires.
 */
package com.dalnono.elnero.graph.external.text.test;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;

public final class XmlGraphXTestAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        XmlGraphXPanel panel = new XmlGraphXPanel();
        DialogDescriptor dd = new DialogDescriptor(panel, "Test GraphX XML");        
        // Non-modal, so other windows stay usable while the test dialog is open.
        dd.setModal(false);
        DialogDisplayer.getDefault().notify(dd);
    }
}
