package com.dalnono.elnero.licensing.ui.action;

import com.dalnono.elnero.licensing.A;
import com.dalnono.elnero.licensing.LicenseManager;

import javax.swing.event.ChangeListener;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

/**
 * Enabled state follows the license: the constructor registers a license change listener and then
 * sets the state once, so the action is correct before any change fires.
 */
public abstract class TransformsAvailableAction extends SystemAction {
    public TransformsAvailableAction() {
        LicenseManager.A().A((ChangeListener) ignored -> update());
        update();
    }

    private void update() {
        setEnabled(A.B());
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
