package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.licensing.LicenseManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MakeUnknownAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Clears every product choice and tells the listeners, which leaves the mode unknown.
        LicenseManager lm = LicenseManager.getInstance();
        lm.setLicensed(false);
        lm.setUnlicensed(false);
        lm.setFreeOnline(false);
        lm.setGatewayElneroId(false);
        lm.setOfflineActivation(false);
        lm.fireChange();
    }
    
}
