/*
 * Base for actions whose enabled state follows the licence: the constructor registers a
 * LicenseManager change listener that recomputes it from LicenseFeatures.isTransformRunAllowed(),
 * then runs the same check once so the state is right before any change fires.
 */
package com.dalnono.elnero.licensing.ui.action;

import com.dalnono.elnero.licensing.LicenseFeatures;
import com.dalnono.elnero.licensing.LicenseManager;

import javax.swing.event.ChangeListener;

import org.openide.util.HelpCtx;
import org.openide.util.actions.SystemAction;

public abstract class TransformsAvailableAction extends SystemAction {
    public TransformsAvailableAction() {
        LicenseManager.getInstance().addChangeListener((ChangeListener) ignored -> update());
        update();
    }

    private void update() {
        setEnabled(LicenseFeatures.isTransformRunAllowed());
    }

    @Override
    public HelpCtx getHelpCtx() {
        return HelpCtx.DEFAULT_HELP;
    }
}
