package com.dalnono.elnero.tx.inputs.global.ui.view;

import java.awt.BorderLayout;

import org.openide.util.NbBundle;
import org.openide.windows.TopComponent;

/**
 * The window where the user fills in the inputs that several transforms share (API keys and the
 * like).
 */
public final class GlobalInputsTopComponent extends TopComponent {

    public GlobalInputsTopComponent() {
        setName(NbBundle.getMessage(GlobalInputsTopComponent.class, "CTL_GlobalInputsTopComponent"));
        setLayout(new BorderLayout());
        // Each window gets its own controller.
        add(new GlobalInputsController().getComponent(), BorderLayout.CENTER);
    }

    @Override
    public int getPersistenceType() {
        // The window is not saved with the window system's state, so it is not restored after a
        // restart.
        return PERSISTENCE_NEVER;
    }
}
