package com.dalnono.elnero.seeds.ui.hub.test;

import com.dalnono.elnero.licensing.LicenseManager;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

public final class MakeUnknownAction implements ActionListener {

    @Override
    public void actionPerformed(ActionEvent e) {
        // Calls six setters and then E() on the license manager, in this order, passing false to
        // each of the five setters.
        LicenseManager lm = LicenseManager.A();
        lm.C(false);
        lm.B(false);
        lm.H(false);
        lm.G(false);
        lm.I(false);
        lm.E();
    }
    
}
