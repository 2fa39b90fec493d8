/*
 * When fired, opens a non-modal dialog titled "Elnero L&F colors" that holds an
 * ElneroLAFDebugPanel. Building the dialog is deferred through invokeWhenUIReady until the main
 * window is ready.
 */
package com.dalnono.elnero.util.ui.laf.debug;

import com.dalnono.elnero.util.ui.actions.ActionSupplemental;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.windows.WindowManager;

@ActionSupplemental(key = "description", value = "View or change look & feel")
public class ElneroLAFDebugAction implements ActionListener {
    @Override
    public void actionPerformed(ActionEvent e) {
        WindowManager.getDefault().invokeWhenUIReady(new Runnable() {
            @Override
            public void run() {
                DialogDescriptor dd = new DialogDescriptor(new ElneroLAFDebugPanel(), "Elnero L&F colors");
                // Non-modal, so the rest of the application stays usable while the dialog is open.
                dd.setModal(false);
                DialogDisplayer.getDefault().notify(dd);
            }
        });
    }
}
