/*
 * Default manager: each call to open builds a new top component, wraps it in a bordered panel and
 * shows it in a modal dialog. Its only button is Close, which is also the default. notify blocks
 * until the user closes the dialog.
 */
package com.dalnono.elnero.certificates.ui.manager;

import com.dalnono.elnero.util.ui.components.PanelWithMatteBorderAllSides;

import java.awt.BorderLayout;

import javax.swing.JButton;
import javax.swing.JPanel;

import org.openide.DialogDescriptor;
import org.openide.DialogDisplayer;
import org.openide.util.HelpCtx;

public class CertificateManagerController extends CertificateManager{

    @Override
    public void open() {
        CertificateManagerTopComponent tc = new CertificateManagerTopComponent();
        JPanel outerPanel = new PanelWithMatteBorderAllSides(new BorderLayout());
        outerPanel.add(tc);
        JButton closeButton = new JButton("Close");
        
        DialogDescriptor dd =  new DialogDescriptor(outerPanel, "Certificate Manager",
            true, new JButton[]{closeButton}, closeButton,
            DialogDescriptor.DEFAULT_ALIGN, HelpCtx.DEFAULT_HELP, null);
        
        DialogDisplayer.getDefault().notify(dd);
    }

}
