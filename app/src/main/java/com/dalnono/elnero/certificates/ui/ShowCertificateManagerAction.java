/*
 * Toolbar or menu action, with a fixed name and icon, that opens the certificate manager.
 */
package com.dalnono.elnero.certificates.ui;

import com.dalnono.elnero.certificates.ui.manager.CertificateManager;
import com.dalnono.elnero.licensing.ui.action.TransformsAvailableAction;

import java.awt.event.ActionEvent;

public final class ShowCertificateManagerAction extends TransformsAvailableAction {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Opens whichever CertificateManager getDefault resolves.
        CertificateManager.getDefault().open();
    }
    
    @Override
    public String getName() {
        return "Certificate Manager";
    }
    
    @Override
    protected String iconResource() {
        return "com/dalnono/elnero/certificates/ui/resources/Certificate2.png";
    }

}
